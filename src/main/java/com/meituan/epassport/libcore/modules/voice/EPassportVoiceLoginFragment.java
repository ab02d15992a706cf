/*
 * Shows a dialog for logging in with a mobile number and a spoken verification code, wiring its
 * widgets to a VoiceLoginPresenterImpl and relaying results to an SmsResultCallback. The static of
 * method replaces any earlier instance found under the class's tag and adds a new one.
 * onCreateView inflates the layout, then init builds the presenter, binds views and clicks, and
 * makes sure a callback exists. Button presses build a MobileLoginInfo through produceMobile and
 * hand it to the presenter, which answers through the VoiceLoginView methods here; those check the
 * host activity, show toasts and let the callback decide whether the default handling runs. Pause,
 * destroy and hidden changes are forwarded to the presenter.
 */
package com.meituan.epassport.libcore.modules.voice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.EpassportManager;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.InterCodeHelper;
import com.meituan.epassport.core.controller.extra.LoginTypeFlags;
import com.meituan.epassport.core.error.ErrorTranslator;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.libcore.modules.base.CommonDialogFragment;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.SmsResultCallback;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class EPassportVoiceLoginFragment extends CommonDialogFragment implements VoiceLoginView {

    private static final String TAG = EPassportVoiceLoginFragment.class.getSimpleName();
    /**
     * Created in init, so it is null until onCreateView has run.
     */
    private VoiceLoginPresenterImpl mPresenter;

    private SimpleActionBar mToolbar;
    private TextView internCode;
    private TickerInputText phoneNumInputView;
    private InputClearText phoneNumber;
    private EditText verificationCode;
    private Button mobileButton;

    /**
     * Starts as a default instance so a dialog shown without a callback still works;
     * setVoiceLoginCallBack ignores null and onDismiss sets it to null.
     */
    private SmsResultCallback mVoiceLoginCallBack = new SmsResultCallback();

    static {
        PaladinResources.register("491fbdb06009af7e0cf6312f8dbeb860");
    }

    public EPassportVoiceLoginFragment() {
    }


    /**
     * Returns false, without throwing, when the manager is missing or destroyed or any step fails;
     * true only means the add was committed, not that the dialog is already on screen.
     */
    public static boolean of(FragmentManager fragmentManager,
                             Bundle bundle, SmsResultCallback voiceLoginCallBack) {
        if (fragmentManager == null
                || fragmentManager.isDestroyed()) {
            return false;
        }
        try {
            // Flushing pending transactions first lets findFragmentByTag see an instance added by
            // an earlier call that has not run yet, so two quick calls don't stack two dialogs.
            fragmentManager.executePendingTransactions();
            EPassportVoiceLoginFragment oldVoiceLoginFragment = (EPassportVoiceLoginFragment)
                    fragmentManager.findFragmentByTag(EPassportVoiceLoginFragment.class.getSimpleName());
            if (oldVoiceLoginFragment != null) {
                // 如果旧fragment存在，移除
                fragmentManager.beginTransaction()
                        .remove(oldVoiceLoginFragment)
                        .commitAllowingStateLoss();
            }

            // The callback and arguments are set before the transaction is committed, so they are
            // in place when onCreateView runs.
            EPassportVoiceLoginFragment fragment = EPassportVoiceLoginFragment.class.newInstance();
            fragment.setVoiceLoginCallBack(voiceLoginCallBack);
            fragment.setArguments(bundle);
            // commitAllowingStateLoss lets this run even after the host saved its state, at the
            // cost of the transaction being lost if that state is restored.
            fragmentManager.beginTransaction()
                    .add(fragment, EPassportVoiceLoginFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "of: cannot show SMS verification fragment ", t);
            ToastUtils.showToast(EpassportManager.context, EpassportManager.context.getString(R.string.epassport_open_voice_code_fail));
            return false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(PaladinResources.resolve(com.dianping.dppos.R.layout.epassport_v2_login_voice), container, false);
        init(view);
        ViewUtils.setThemeBackground((ViewGroup) view.findViewById(R.id.root));
        return view;
    }

    /**
     * The presenter is created first because the click listeners wired in initMobileView call it.
     */
    private void init(View view) {
        mPresenter = new VoiceLoginPresenterImpl(this);
        initMobileView(view);
        initViewAction();
        checkCallBack();
    }

    /**
     * Restores a default callback if the field is null, as it is after onDismiss.
     */
    private void checkCallBack() {
        if (mVoiceLoginCallBack == null) {
            mVoiceLoginCallBack = new SmsResultCallback();
        }
    }

    private void initMobileView(View view) {
        mobileButton = (Button) view.findViewById(R.id.mobile_controller_btn);
        internCode = (TextView) view.findViewById(R.id.international_code);
        verificationCode = (EditText) view.findViewById(R.id.sms_code);
        phoneNumInputView = (TickerInputText) view.findViewById(R.id.container_phone);
        phoneNumber = (InputClearText) view.findViewById(R.id.phone_number);
        phoneNumInputView.setCountDownButtonText(R.string.epassport_retrieve_voice_code);
        mToolbar = (SimpleActionBar) view.findViewById(R.id.weak_action_bar);

        // The inter-code field is shown only when hasBit4 holds for the current mode;
        // produceMobile reads that field under the same condition.
        int visible = LoginTypeFlags.hasBit4(mode()) ? View.VISIBLE : View.GONE;
        internCode.setVisibility(visible);

        // Requesting a voice code sends the same MobileLoginInfo as login, so its code field may
        // still be empty here.
        phoneNumInputView.setOnButtonClickListener((btn) -> {
            mPresenter.verifyVoiceCode(produceMobile());
        });

        // throttleFirst passes only the first click in each one-second window, so two taps 300 ms
        // apart send one login request.
        RxView.clicks(mobileButton).throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(click ->
                {
                    mPresenter.loginViaVoice(produceMobile());
                });

        // The login button is enabled only while StringUtils.isAllNotEmpty accepts the current phone
        // and code pair.
        Observable.combineLatest(
                RxTextView.textChanges(phoneNumber),
                RxTextView.textChanges(verificationCode),
                (phone, code) -> StringUtils.isAllNotEmpty(phone, code))
                .subscribe(enable ->
                {
                    mobileButton.setEnabled(enable);
                });
    }

    /**
     * Builds the request from the current widget state; with hasBit4 set the typed inter code is
     * parsed by InterCodeHelper, otherwise the current inter code is used.
     */
    protected MobileLoginInfo produceMobile() {
        MobileLoginInfo mobileLoginInfo = new MobileLoginInfo();
        // 命中该标志时part_type传0，否则取账号参数中的值
        final int partType = LoginTypeFlags.lacksBit10(mode()) ? 0 : AccountGlobal.INSTANCE.getAccountParams().getPartType();
        if (LoginTypeFlags.hasBit4(mode())) {
            mobileLoginInfo.setInterCode(InterCodeHelper.parseInterCode(internCode.getText().toString()));
        } else {
            mobileLoginInfo.setInterCode(InterCodeHelper.getCurrentInterCode());
        }

        mobileLoginInfo.setSmsCode(verificationCode.getText().toString());
        mobileLoginInfo.setMobile(phoneNumInputView.getText());
        mobileLoginInfo.setPartType(partType);

        return mobileLoginInfo;
    }

    private void initViewAction() {
        mToolbar.setLeftImage(v -> closeFragment());
    }

    /**
     * Returns early when detached; dismissAllowingStateLoss avoids the exception a normal dismiss
     * throws after state is saved, and any other error is only logged.
     */
    private void closeFragment() {
        if (getActivity() == null) {
            return;
        }

        try {
            dismissAllowingStateLoss();
        } catch (Throwable throwable) {
            Log.e(TAG, "initViewAction: ", throwable);
        }
    }

    /**
     * Rebuilt from LoginTypeFlags on every call rather than cached, so each check sees the flags
     * as they are at that moment.
     */
    public int mode() {
        return LoginTypeFlags.buildLoginFlags();
    }

    @Override
    public void onLoginSuccess(User user) {
        // Each presenter reply first checks the host activity, since it may arrive after the
        // activity finished; in that case only a toast is shown and the callback is not told.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            //destroyed
            ToastUtils.showToast(EpassportManager.context, getString(R.string.epassport_error_activity_finish));
            return;
        }

        // 回调返回false时，弹出成功提示并finish
        if (!mVoiceLoginCallBack.onLoginSuccess(user)) {
            ToastUtils.showToast(EpassportManager.context, getString(R.string.epassport_login_success));
            getActivity().finish();
        }
    }

    @Override
    public void onLoginFailed(Throwable error) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            //destroyed
            ToastUtils.showToast(EpassportManager.context, getString(R.string.epassport_error_activity_finish));
            return;
        }

        // The raw error is translated once so the callback and the toast see the same exception;
        // the toast appears only when isShow allows it.
        EpassportException exception = ErrorTranslator.getInstance().toEpassportException(error);
        // 回调返回false时，弹出登录失败提示
        if (!mVoiceLoginCallBack.onFailure(exception)) {
            if (exception != null && exception.isShow()) {
                ToastUtils.showToast(EpassportManager.context, exception.getShowMessage());
            }
        }
    }

    @Override
    public void onVoiceVerifySuccess(SendSmsResult smsResultData) {
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            //destroyed
            ToastUtils.showToast(EpassportManager.context, getString(R.string.epassport_error_activity_finish));
            return;
        }
        // A result of 1 counts as sent and stops the countdown; any other value or a null payload
        // shows the failure toast, and the callback receives the payload in both cases.
        if(smsResultData!=null&&smsResultData.getResult()==1){
            phoneNumInputView.stopCountdown();
            ToastUtils.showToast(EpassportManager.context, getString(R.string.epassport_retrieve_voice_code_send));
        }else {
            ToastUtils.showToast(EpassportManager.context, getString(R.string.epassport_retrieve_voice_code_fail));
        }
        mVoiceLoginCallBack.onSmsSent(smsResultData);
    }

    @Override
    public void onVoiceVerifyFailed(Throwable error) {
        // Unlike the other replies, a finished activity here returns without any toast.
        if (LifecycleUtils.isActivityFinish(getActivity())) {
            return;
        }

        EpassportException exception = ErrorTranslator.getInstance().toEpassportException(error);
        // 回调返回false时，弹出错误提示
        if (!mVoiceLoginCallBack.onError(exception)) {
            if (exception != null && exception.isShow()) {
                ToastUtils.showToast(EpassportManager.context, exception.getShowMessage());
            }
        }

    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Lets the presenter reach the host activity for the session store and the error
        // transformer; null once the fragment is detached.
        return getActivity();
    }

    public SmsResultCallback getVoiceLoginCallBack() {
        return mVoiceLoginCallBack;
    }

    public void setVoiceLoginCallBack(SmsResultCallback voiceLoginCallBack) {
        // A null argument keeps the current callback instead of clearing it.
        if (voiceLoginCallBack != null) {
            mVoiceLoginCallBack = voiceLoginCallBack;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After dismissal the caller's callback is no longer referenced; checkCallBack puts a
        // default back if init runs again.
        mVoiceLoginCallBack = null;
    }


    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter unsubscribes all its requests here, so replies stop after the fragment is
        // destroyed.
        mPresenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mPresenter.onHiddenChanged(hidden);
    }
}
