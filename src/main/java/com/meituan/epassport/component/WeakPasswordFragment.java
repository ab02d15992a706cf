/*
 * A dialog fragment that asks a user flagged with a weak password to set a new one or to log out.
 * onCreate builds a ChangePasswordPresenter bound to this fragment, and onCreateView inflates the
 * form. onViewCreated wires the toolbar to logout and the button to a listener from
 * WeakPasswordFragmentClickListener. The presenter's answer arrives through onPostSuccess or
 * onPostFailure, which show toasts; on success they also clear the stored weak-password flag and
 * pass the stored User to dialogListener. onPause releases the presenter and onDestroy detaches
 * it.
 */
package com.meituan.epassport.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.extra.InputFilterUtils;
import com.meituan.epassport.core.extra.UiUtils;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

public class WeakPasswordFragment extends SimpleDialogFragment<BizApiResponse<IntResult>, User> {

    static {
        PaladinResources.register("5c3695e0d15601a23f91d717b26fce77");
    }

    private SimpleActionBar mToolbar;
    private EditText oldPassword;
    private EditText newPassword;
    private Button mButton;
    /**
     * Created in onCreate, so it already exists before any view callback uses it.
     */
    private ChangePasswordPresenter mPasswordPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPasswordPresenter = new ChangePasswordPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(PaladinResources.resolve(R.layout.epassport_v2_fragment_weak_password), container, false);
        oldPassword = (EditText) view.findViewById(R.id.v2_origin_pwd);
        newPassword = (EditText) view.findViewById(R.id.v2_new_pwd);
        mButton = (Button) view.findViewById(R.id.v2_complete_button);
        mToolbar = (SimpleActionBar) view.findViewById(R.id.weak_action_bar);
        TextView weakPasswordHintTxt = (TextView) view.findViewById(R.id.weak_pw_hint);
        // Any UI style other than 0 runs applyAlnumFilter on the new-password field with a limit
        // of 16. Style 0 leaves that field without the filter.
        boolean v2Show = AccountGlobal.INSTANCE.getAccountParams().getUiStyle() != 0;
        if (v2Show) {
            InputFilterUtils.applyAlnumFilter(newPassword, 16);
        }
        weakPasswordHintTxt.setVisibility(View.VISIBLE);
        ViewUtils.setThemeBackground((ViewGroup) view.findViewById(R.id.weak_root));
        // The root view takes focus, so neither password field starts out focused.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewAction();
    }

    @Override
    public int mode() {
        return 0;
    }

    /**
     * Runs from onViewCreated, after onCreateView has assigned mToolbar and mButton. Calling it
     * any earlier would use null fields.
     */
    private void initViewAction() {
        mToolbar.setLeftImage(WeakPasswordClickListener.create(this));
        mButton.setOnClickListener(WeakPasswordFragmentClickListener.of(this));
    }

    /**
     * Returns early when there is no activity, because logout needs one. The dialog is dismissed
     * straight after the logout call, without waiting for its callback, and a logout failure shows
     * nothing.
     */
    final void onLogoutClick(View view) {
        if (getActivity() == null) {
            return;
        }
        EPassportSDK.getInstance().logout(getActivity(), new EPassportSDK.ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                ToastUtils.show(WeakPasswordFragment.this.getContext(), StringUtils.getString(R.string.epassport_error_force_logout), mToolbar);
            }

            @Override
            public void onLogoutFailure(String errorMessage) {
            }
        });

        if (UiUtils.isActivityAlive(this)) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Both fields must be non-empty. Otherwise the click does nothing and no message is shown.
     */
    final void onSubmitClick(View view) {
        final String old = oldPassword.getText().toString();
        final String newPwd = newPassword.getText().toString();
        if (!TextUtils.isEmpty(old) && !TextUtils.isEmpty(newPwd)) {
            mPasswordPresenter.changePassword2(old, newPwd);
        }
    }

    @Override
    public void onPostSuccess(BizApiResponse<IntResult> data) {
        // Results that arrive after the host is gone are dropped.
        if (!UiUtils.isActivityAlive(this)) {
            return;
        }
        // With no dialogListener the change cannot be reported, so the dialog closes with the
        // failure toast even when the server succeeded.
        if (dialogListener == null) {
            dismissAllowingStateLoss();
            ToastUtils.show(getContext(), getString(R.string.epassport_change_password_failed), mButton);
            return;
        }
        if (data != null && data.isSuccess()) {
            ToastUtils.show(getContext(), getString(R.string.epassport_password_changed), mButton);
            // The weak-password flag is stored as 0 before onChanged runs, so the listener already
            // sees the cleared flag.
            AccountStore.saveWeakPasswordFlag(getContext(), 0);
            dialogListener.onChanged(AccountStore.getUser(getContext()));
            dismissAllowingStateLoss();
        } else {
            // A response object supplies its own error message, with the change-failed string as a
            // fallback. A null response gets that same string directly.
            if (data != null) {
                final String msg = data.getErrorMsg(getString(R.string.epassport_change_password_failed));
                ToastUtils.show(getContext(), msg, mButton);
            }
            if (data == null) {
                //显示为提交异常
                ToastUtils.show(getContext(), getString(R.string.epassport_change_password_failed), mButton);
            }
        }
    }

    @Override
    public void onPostFailure(EpassportException error) {
        if (!UiUtils.isActivityAlive(this)) {
            return;
        }
        // Every failure shows the network-unavailable message, whatever the error is; the error
        // itself is not inspected.
        ToastUtils.show(getContext(), getString(R.string.epassport_network_unavailable_please_check), mButton);
    }

    @Override
    public void onPause() {
        super.onPause();
        // release is tied to onPause and detach to onDestroy, so release runs on every pause,
        // while detach runs once when the fragment is destroyed.
        mPasswordPresenter.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPasswordPresenter.detach();
    }
}
