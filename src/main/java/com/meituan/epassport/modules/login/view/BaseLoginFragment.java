/*
 * Shared base for the login-screen fragments. It sends login success or failure to the global
 * login callback held by AccountGlobal, and shows a retry toast when no callback is registered.
 * For a weak password it starts ChangePwdActivity for a result and remembers the behavior value.
 * When that activity returns RESULT_OK with data, onActivityResult reads the stored user and
 * reports success through the login, validate or register callback that the behavior selects.
 */
package com.meituan.epassport.modules.login.view;

import android.app.Activity;
import android.content.Intent;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.FindAccountChoiceDialog;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.reset.password.ChangePwdActivity;
import com.meituan.epassport.network.errorhanding.ExceptionMapper;
import com.meituan.epassport.plugins.callbacks.PluginRegistry;
import com.meituan.epassport.utils.AccountStore;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

@Deprecated
public class BaseLoginFragment extends BaseFragment {

    /**
     * Listener handed over by LoginPagerAdapter through setLoginBtnClickListener; only subclasses
     * can use it, since nothing in this class reads it.
     */
    protected EPassportSDK.LoginBtnClickListener mLoginBtnClickListener;

    /**
     * 弱密码重定向修改密码
     */
    private static final int REQUEST_WEAK_PASSWORD = 1000;

    /**
     * Behavior passed to redirectToChangePwd and kept until onActivityResult. 0 reports through
     * the login callback, 1 through the validate callback and 2 through the register callback; any
     * other value reports nothing.
     */
    private int mBehavior = 0;

    static {
        PaladinResources.register("f01d89e51974df8c5f0b904b43e01529");
    }

    public void setLoginBtnClickListener(EPassportSDK.LoginBtnClickListener loginBtnClickListener) {
        mLoginBtnClickListener = loginBtnClickListener;
    }

    /**
     * 登录流程
     */
    public void loginSuccess(final User user) {
        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(getActivity(), user);
        } else {
            ToastUtils.show(getActivity(), StringUtils.getString(R.string.epassport_login_failure_retry));
        }
    }

    /**
     * 登录失败，回调方法
     */
    public void loginFailure(Throwable error) {
        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            // ExceptionMapper converts the raw throwable into a BizApiException before it reaches
            // the callback.
            loginCallback.onLoginFailure(getActivity(), ExceptionMapper.toBizApiException(error));
        } else {
            ToastUtils.show(getActivity(), StringUtils.getString(R.string.epassport_login_failure_retry));
        }
    }

    /**
     * 重定向到修改弱密码页面
     */
    public void redirectToChangePwd(int behavior) {
        mBehavior = behavior;
        Intent intent = new Intent(getContext(), ChangePwdActivity.class);
        // Tells ChangePwdActivity that it was opened for a weak password.
        intent.putExtra("from_weak_pw", true);
        startActivityForResult(intent, REQUEST_WEAK_PASSWORD);
    }

    /**
     * 忘记账号或密码执行事件
     */
    public void forgetAccOrPwd() {
        FindAccountChoiceDialog.showDialog(getFragmentManager());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without a data intent is dropped, even when resultCode is RESULT_OK.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_WEAK_PASSWORD && resultCode == Activity.RESULT_OK) {
            if (mBehavior == 0) {
                // Clears the stored weak-password flag first. The user reported next is read back
                // from AccountStore rather than passed in.
                AccountStore.saveWeakPasswordFlag(getContext(), 0);
                // 验证是否登陆成功,判断回调是否为空
                EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
                if (loginCallback != null) {
                    loginCallback.onLoginSuccess(getActivity(), AccountStore.getUser(getContext()));
                } else {
                    ToastUtils.show(getActivity(), StringUtils.getString(R.string.epassport_login_failure_retry));
                }
            } else if (mBehavior == 1) {
                PluginRegistry.getInstance().getValidateCallback().onSuccess(getActivity(), AccountStore.getUser(getContext()));
            } else if (mBehavior == 2) {
                PluginRegistry.getInstance().getRegisterCallback().onSuccess(getActivity(), AccountStore.getUser(getContext()));
            }
        }
    }
}
