/*
 * Wraps SignUpPresenterImpl for a CountDownView owner: the presenter reports to a private
 * SignUpViewCallback, which forwards countdown, success, failure, toast, progress and captcha
 * events to the view. requestCode and signUp drop calls with an empty argument before they reach
 * the presenter. The callbacks for success, failure, toasts, progress and the captcha dialog first
 * check isViewAttached, so results arriving after the activity is gone are dropped.
 */
package com.meituan.epassport.component.register;

import com.meituan.epassport.EpassportManager;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.DefaultSchedulerProvider;
import com.meituan.epassport.core.basis.BaseController;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.extra.UiUtils;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.signup.SignUpContract;
import com.meituan.epassport.modules.signup.presenter.SignUpPresenterImpl;
import com.meituan.epassport.utils.ToastUtils;

@Deprecated
public class SignUpPresenterWrapper extends BaseController{
    static {
        com.meituan.android.paladin.b.a("");
    }

    private CountDownView<User> view;
    private SignUpContract.SignUpView callback;
    private SignUpContract.SignUpPresenter presenter;

    public SignUpPresenterWrapper(CountDownView<User> view) {
        this.view = view;
        initViews();
    }

    /**
     * Builds the callback before the presenter, because createPresenter passes the callback field
     * to SignUpPresenterImpl; in the reverse order the presenter would receive null.
     */
    @Override
    public void initViews() {
        callback = new SignUpViewCallback();
        presenter = createPresenter();
    }

    /**
     * Returns silently, with nothing reported to the view, when UiUtils.isAnyEmpty finds an empty
     * phone number or inter code.
     */
    public void requestCode(String phoneNumber, String interCode) {
        if (UiUtils.isAnyEmpty(new String[]{phoneNumber, interCode})) {
            return;
        }
        presenter.sendSmsCode4(phoneNumber, interCode);
    }

    /**
     * Same silent return as requestCode when any of the four arguments is empty; the arguments
     * reach the presenter in the order received.
     */
    public void signUp(String interCode, String phoneNumber, String smsCode, String password ) {
        if (UiUtils.isAnyEmpty(new String[]{interCode, phoneNumber, smsCode, password})) {
            return;
        }
        presenter.signUpWithSmsCode(interCode, phoneNumber, smsCode, password);
    }

    private SignUpContract.SignUpPresenter createPresenter() {
        return new SignUpPresenterImpl(callback, DefaultSchedulerProvider.getInstance());
    }

    /**
     * Inner, non-static class, so each callback reads the wrapper's current view field and its
     * isViewAttached.
     */
    private class SignUpViewCallback implements SignUpContract.SignUpView {

        /**
         * Set by showCaptchaDialogFragment and read by getCaptchaObservable, so the captcha stream
         * comes from the most recent dialog shown, or is empty before any.
         */
        private CaptchaDialogFragment captchaDialog;

        @Override
        public void countdownMsgCode() {
            ((CountDownView) view).execCountDown();
        }

        @Override
        public void signUpSuccess(User user) {
            if (!isViewAttached()) {
                return;
            }
            view.onPostSuccess(user);

        }

        @Override
        public void signUpFailure(Throwable throwable) {
            if (!isViewAttached()) {
                return;
            }

            // ErrorHandler turns the throwable into an EpassportException, which the view receives
            // through onPostFailure.
            EpassportException epassportException = ErrorHandler.handleError(view, throwable);
            view.onPostFailure(epassportException);
        }

        @Override
        public void showNextPager() {
//            Do nothing.
        }

        /**
         * Passes the error to ErrorHandler and discards the returned exception, whereas
         * signUpFailure forwards it to the view.
         */
        @Override
        public void handleThrowable(Throwable throwable) {
            ErrorHandler.handleError(view, throwable);
        }

        /**
         * Resolves the string resource through the view's activity, then reuses the String
         * overload, which checks attachment again and shows the toast on EpassportManager.context.
         */
        @Override
        public void showToast(int message) {
            if (!isViewAttached()) {
                return;
            }
            showToast(view.getActivity().getString(message));
        }

        @Override
        public void showToast(String message) {
            if (!isViewAttached()) {
                return;
            }
            ToastUtils.show(EpassportManager.context, message);
        }

        @Override
        public void showProgress(boolean showLoading) {
            if (!isViewAttached()) {
                return;
            }
            if (showLoading) {
                view.showLoading();
            } else {
                view.dismissLoading();
            }
        }

        /**
         * commitAllowingStateLoss lets the dialog be added even after the owner's state has been
         * saved, where commit would throw IllegalStateException.
         */
        @Override
        public void showCaptchaDialogFragment(int length, int source, String requestCode) {
            if (!isViewAttached()) {
                return;
            }
            captchaDialog = CaptchaDialogFragment.getInstance(length, source, requestCode);
            view.getOwnerFragmentManager()
                    .beginTransaction()
                    .add(captchaDialog, "captcha")
                    .commitAllowingStateLoss();
        }

        @Override
        public rx.Observable<String> getCaptchaObservable() {
            return captchaDialog == null ? rx.Observable.empty() : captchaDialog.captchaObservable();
        }

        /**
         * Returns false on every call.
         */
        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public void showErrorDialog(String message, int errorCode) {

        }

        @Override
        public void showPhoneNoBindDialog() {

        }
    }

    /**
     * Backs the callbacks' guards, using UiUtils.isActivityAlive on the CountDownView.
     */
    public boolean isViewAttached(){
        return UiUtils.isActivityAlive(view);
    }
}
