/*
 * Second step of setting a payment password: the user re-enters the password, and it is compared
 * with the one SetPasswordFragment passed under the "password" argument. A match sends
 * SetPasswordRequestMT under TAG_SET_PSW, whose callbacks toggle progress, show messages and
 * finish through PayActivity.payOK, possibly after a bind-card popup. A mismatch, a non-serious
 * request error or the back key swaps in a new SetPasswordFragment, so both entries start over.
 * Header texts come from the host SetPasswordActivity's process info, so this fragment must live
 * inside that activity.
 */
package com.meituan.android.pay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meituan.android.pay.R;
import com.meituan.android.pay.activity.PayActivity;
import com.meituan.android.pay.activity.SetPasswordActivity;
import com.meituan.android.pay.model.bean.SetPasswordProcessInfo;
import com.meituan.android.pay.model.bean.SetPasswordResult;
import com.meituan.android.pay.model.request.SetPasswordRequestMT;
import com.meituan.android.pay.utils.PayExceptionUtils;
import com.meituan.android.paycommon.lib.activity.PayBaseFragmentActivity;
import com.meituan.android.paycommon.lib.assist.PayException;
import com.meituan.android.paycommon.lib.business.AbstractPasswordKeyboradFragment;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;

public class ConfirmPasswordFragment extends AbstractPasswordKeyboradFragment
        implements IRequestCallback {

    private static final int TAG_SET_PSW = 1;

    /**
     * Holds the password from the first entry. It stays null without arguments, and then every
     * entry counts as a mismatch.
     */
    private String comparedPassword;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            comparedPassword = getArguments().getString("password");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        topMessage.setText(getTopMessage());
        subMessage.setText(getSubMessage());
        subMessage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPasswordInserted(String password) {
        if (!password.equals(comparedPassword)) { // 比较两次输入的密码是否一致
            startSetPassword(getString(R.string.mpay__password_not_match));
        } else {
            // The request is built from the stored first entry, which at this point equals the
            // second.
            new SetPasswordRequestMT(comparedPassword).exe(this, TAG_SET_PSW);
        }
    }

    @Override
    protected void onPasswordFieldSet(boolean full) {

    }

    @Override
    public void onRequestSucc(int tag, Object result) {
        if (TAG_SET_PSW == tag) {
            SetPasswordResult setPasswordResult = (SetPasswordResult) result;
            // The page message, if any, is toasted without stopping the flow. The bind-card
            // message then decides whether payment completes now or only after the popup is
            // dismissed.
            if (!TextUtils.isEmpty(setPasswordResult.getPageMessage())) {
                DialogUtils.showToast(getActivity(), setPasswordResult.getPageMessage());
            }
            if (!TextUtils.isEmpty(setPasswordResult.getBindCardMessage())) {
                showBindCardSuccessDialog(setPasswordResult.getBindCardMessage());
            } else {
                PayActivity.payOK(getActivity());
            }
        }
    }

    @Override
    public void onRequestException(int tag, Exception e) {
        if (TAG_SET_PSW == tag) {
            // The error is always reported first. Only a PayException not flagged serious sends
            // the user back to the first entry; other errors leave this screen in place.
            PayExceptionUtils.handleException(getActivity(), e, 1);
            if (e instanceof PayException) {
                if (!((PayException) e).isSeriousError()) {
                    startSetPassword();
                }
            }
        }
    }

    private void startSetPassword(String msg) {
        DialogUtils.showToast(getActivity(), msg);
        startSetPassword();
    }

    /**
     * Replaces this fragment with a fresh first-entry screen, passing false, whereas
     * SetPasswordFragment passes true when it moves forward to this one.
     */
    private void startSetPassword() {
        ((PayBaseFragmentActivity) getActivity()).replaceFragment(
                new SetPasswordFragment(), false);
    }


    @Override
    public boolean onBackPressed() {
        startSetPassword();
        // Returning true consumes the back key, so it restarts entry instead of leaving.
        return true;
    }


    @Override
    public void onRequestFinal(int tag) {
        hideProgress();
    }

    @Override
    public void onRequestStart(int tag) {
        showProgress();

    }


    private void showBindCardSuccessDialog(String msg) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.mpay__bind_card_success_dialog, null);
        // Builds a full-screen, focusable popup over the activity's decor view. Its button
        // dismisses the popup and then completes payment.
        final PopupWindow popUpWindow = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popUpWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        TextView textView = (TextView) layout.findViewById(R.id.bind_card_tip_text);
        textView.setText(msg);
        layout.findViewById(R.id.btn_i_have_known).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popUpWindow.dismiss();
                PayActivity.payOK(getActivity());
            }
        });
    }

    public String getTopMessage() {
        // Prefers the pageTip2 main title. Missing process info, a missing tip or an empty title
        // falls back to the built-in confirm text. The cast assumes the host is
        // SetPasswordActivity.
        if (((SetPasswordActivity) getActivity()).getPasswordProcessInfo() != null) {
            SetPasswordProcessInfo element = ((SetPasswordActivity) getActivity()).getPasswordProcessInfo();
            if (element.getPageTip2() != null && !TextUtils.isEmpty(element.getPageTip2().getMainTitle())) {
                return element.getPageTip2().getMainTitle();
            } else {
                return getString(R.string.mpay__comfirm_password_top_message);
            }
        }
        return getString(R.string.mpay__comfirm_password_top_message);
    }

    public String getSubMessage() {
        // Applies the same fallback rule to pageTip2's vice title. The default is the set-password
        // sub message, also used by SetPasswordFragment.
        if (((SetPasswordActivity) getActivity()).getPasswordProcessInfo() != null) {
            SetPasswordProcessInfo element = ((SetPasswordActivity) getActivity()).getPasswordProcessInfo();
            if (element.getPageTip2() != null && !TextUtils.isEmpty(element.getPageTip2().getViceTitle())) {
                return element.getPageTip2().getViceTitle();
            } else {
                return getString(R.string.mpay__set_password_sub_message);
            }
        }
        return getString(R.string.mpay__set_password_sub_message);
    }
}
