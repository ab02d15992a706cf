/*
 * Wires a CountDownView owner to a SignUpPresenter for registering with a phone number. The
 * constructor stores the owner and calls onCreate, which builds the inner SignUpView and hands it
 * to a new presenter. sendSMS and registerAccount drop any request that has an empty argument and
 * otherwise forward it to the presenter. The presenter's callbacks come back through SignUpView
 * and reach the owner as loading state, toasts, a countdown, a captcha dialog, or success or
 * failure. onPause unsubscribes the presenter and onDestroy clears the owner, after which isAlive
 * fails and most callbacks return early.
 */
package com.meituan.epassport.component.register;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.V2SdkDelegate;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.constants.BizConstants;
import com.meituan.epassport.core.basis.BasicViewController;
import com.meituan.epassport.core.error.ExceptionHandler;
import com.meituan.epassport.core.extra.Utils;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.signup.SignUpContract;
import com.meituan.epassport.modules.signup.presenter.SignUpPresenter;
import com.meituan.epassport.utils.ToastUtils;

import rx.Observable;

/**
 * Connects the sign-up presenter to a CountDownView. Most view callbacks check
 * isAlive() first and do nothing once the owner is gone.
 */
public class EpassportRegisterController extends BasicViewController {


    /**
     * Receives every UI effect; onDestroy sets it to null, so most callbacks check isAlive before
     * using it.
     */
    private CountDownView<User> controllerOwner;
    private SignUpContract.SignUpView signUpView;
    private SignUpContract.Presenter signUpPresenter;

    static {
        b.a("eeae86f39cc42f9f3c63587932e331e0");
    }

    public EpassportRegisterController(CountDownView<User> owner) {
        controllerOwner = owner;
        // onCreate must run here, because sendSMS and registerAccount use signUpPresenter and it
        // would otherwise still be null.
        onCreate();
    }

    @Override
    public void onCreate() {
        signUpView = new SignUpView();
        // The view has to exist before the presenter, since createPresenter passes signUpView into
        // it.
        signUpPresenter = createPresenter();
    }

    @Override
    public void onPause() {
        // Cancels the presenter's running work; the owner stays attached until onDestroy.
        signUpPresenter.unSubscribe();

    }

    @Override
    public void onDestroy() {
        controllerOwner = null;
    }

    public void sendSMS(String mobile) {
        // Fills in the default international code, converted to its string form.
        sendSMS(mobile,String.valueOf(BizConstants.getDefaultInterCode()));
    }

    public void registerAccount( String mobile, String password, String captcha){
        registerAccount(String.valueOf(BizConstants.getDefaultInterCode()), mobile, password, captcha);
    }

    public void sendSMS(String mobile, String intercode) {
        // An empty mobile number or code ends the call silently, with no error shown to the user.
        if (Utils.isEmpty(mobile, intercode)) {
            return;
        }

        signUpPresenter.sendSmsCode(mobile, intercode);
    }

    public void registerAccount(String intercode, String mobile, String password, String captcha) {
        if (Utils.isEmpty(intercode, mobile, password, captcha)) {
            return;
        }
        // The presenter takes captcha before password, which is the reverse of this method's
        // parameter order.
        signUpPresenter.signUp(intercode, mobile, captcha, password);
    }

    private SignUpContract.Presenter createPresenter() {
        return new SignUpPresenter(signUpView, DefaultSchedulerProvider.getInstance());
    }

    public boolean isAlive(){
        return Utils.isAlive(controllerOwner);
    }

    /**
     * Presenter-facing callbacks that read the outer controllerOwner, so results that arrive after
     * onDestroy are mostly dropped by the isAlive checks.
     */
    private class SignUpView implements SignUpContract.SignUpView {
        private CaptchaDialogFragment mCaptchaFragment;

        @Override
        public void signUpSuccess(User user) {
            if (!isAlive()) {
                return;
            }
            controllerOwner.onPostSuccess(user);
        }

        @Override
        public void signUpFailure(Throwable throwable) {
            if (!isAlive()) {
                return;
            }
            // showUserError shows the error against the owner and returns an EpassportException,
            // which is then handed to onPostFailure.
            EpassportException epassportException = ExceptionHandler.showUserError(controllerOwner, throwable);
            controllerOwner.onPostFailure(epassportException);
        }

        @Override
        public void handleThrowable(Throwable throwable) {
            ExceptionHandler.showUserError(controllerOwner, throwable);
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public void showToast(int id) {
            if (!isAlive()) {
                return;
            }
            // Resolves the resource through the owner's activity, then delegates to the String
            // overload, which checks isAlive again.
            showToast(controllerOwner.getActivity().getString(id));
        }

        @Override
        public void showToast(String msg) {
            if (!isAlive()) {
                return;
            }
            // Uses the SDK-wide application context rather than the owner's activity.
            ToastUtils.show(V2SdkDelegate.application, msg);
        }

        @Override
        public void showProgress(boolean show) {
            if (!isAlive()) {
                return;
            }
            if (show) {
                controllerOwner.showLoading();
            } else {
                controllerOwner.dismissLoading();
            }
        }

        @Override
        public void showErrorDialog(String s, int i) {

        }

        @Override
        public void showPhoneNoBindDialog() {

        }

        @Override
        public void countdownMsgCode() {
            if (!isAlive()) {
                return;
            }
            controllerOwner.execCountDown();
        }


        @Override
        public void showCaptchaDialogFragment(int type, int errorCode, String extra) {
            if (!isAlive()) {
                return;
            }
            // Keeps the dialog so that getCaptchaObservable can read the user's input from it
            // later.
            mCaptchaFragment = CaptchaDialogFragment.getInstance(type, errorCode, extra);
            // commitAllowingStateLoss lets the dialog be added even after the owner's state has
            // been saved, at the cost of losing it on restore.
            controllerOwner.getOwnerFragmentManager().beginTransaction().add(mCaptchaFragment, "captcha").commitAllowingStateLoss();
        }

        @Override
        public void showNextPager() {

        }

        @Override
        public Observable<String> getCaptchaObservable() {
            // Before any captcha dialog has been shown, this returns an empty Observable that
            // completes without emitting.
            return mCaptchaFragment == null ? Observable.<String>empty() : mCaptchaFragment.captchaObservable();
        }
    }
}
