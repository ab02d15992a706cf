/*
 * First step of setting a payment password. Once the keyboard base class reports an entered
 * password, it is handed to a new ConfirmPasswordFragment under "password", and that fragment
 * replaces this one. Back opens a dialog asking whether to stop setting the password: one choice
 * resets the entry, the other completes payment through PayActivity.payOK. Header texts come from
 * pageTip1 of the host SetPasswordActivity's process info, with built-in strings as the fallback.
 */
package com.meituan.android.pay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.meituan.android.pay.R;
import com.meituan.android.pay.activity.PayActivity;
import com.meituan.android.pay.activity.SetPasswordActivity;
import com.meituan.android.pay.model.bean.SetPasswordProcessInfo;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.activity.PayBaseFragmentActivity;
import com.meituan.android.paycommon.lib.business.AbstractPasswordKeyboradFragment;

public class SetPasswordFragment extends AbstractPasswordKeyboradFragment {

    /**
     * Kept in a field so the dialog's own click listeners can dismiss it. It is assigned only
     * after showDialogWithButton returns, hence the null checks.
     */
    private Dialog dialog;

    private static final String PASSWORD = "password";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        topMessage.setText(getTopMessage());
        subMessage.setText(getSubMessage());
        subMessage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPasswordInserted (String password) {
        ConfirmPasswordFragment confirmPasswordFragment = new ConfirmPasswordFragment();
        Bundle bundle = new Bundle();
        // This key must match the one ConfirmPasswordFragment reads in onCreate.
        bundle.putString(PASSWORD, password);
        confirmPasswordFragment.setArguments(bundle);
        ((PayBaseFragmentActivity) getActivity()).replaceFragment(
                confirmPasswordFragment, true);

    }

    @Override
    protected void onPasswordFieldSet (boolean full) {

    }

    @Override
    public boolean onBackPressed() {
        boolean isHandlingBack = false;
        // When the fragment is not attached, no dialog is shown and false lets the host handle
        // back as usual.
        if (isAdded()) {
            isHandlingBack = true;
            dialog = DialogUtils.showDialogWithButton(getActivity(),
                    "",
                    getString(R.string.mpay__cancel_setting_password_tips),
                    getString(R.string.mpay__btn_cancel), getString(R.string.mpay__btn_ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Calls the base class's resetPassword and then closes the dialog,
                            // keeping the user on this screen.
                            resetPassword();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Giving up on the password still ends the flow through
                            // PayActivity.payOK, not through a cancel result.
                            PayActivity.payOK(getActivity());
                        }
                    }, false, true
            );
        }
        return isHandlingBack;
    }

    public String getTopMessage() {
        if (((SetPasswordActivity) getActivity()).getPasswordProcessInfo() != null) {
            SetPasswordProcessInfo element = ((SetPasswordActivity) getActivity()).getPasswordProcessInfo();
            // An empty or missing pageTip1 title, or no process info at all, falls back to the
            // built-in text. The cast requires a SetPasswordActivity host.
            if (element.getPageTip1() != null && !TextUtils.isEmpty(element.getPageTip1().getMainTitle())) {
                return element.getPageTip1().getMainTitle();
            } else {
                return getString(R.string.mpay__set_password_top_message);
            }
        }
        return getString(R.string.mpay__set_password_top_message);
    }

    public String getSubMessage() {
        if (((SetPasswordActivity) getActivity()).getPasswordProcessInfo() != null) {
            SetPasswordProcessInfo element = ((SetPasswordActivity) getActivity()).getPasswordProcessInfo();
            // Applies the same fallback rule to pageTip1's vice title.
            if (element.getPageTip1() != null && !TextUtils.isEmpty(element.getPageTip1().getViceTitle())) {
                return element.getPageTip1().getViceTitle();
            } else {
                return getString(R.string.mpay__set_password_sub_message);
            }
        }
        return getString(R.string.mpay__set_password_sub_message);
    }
}
