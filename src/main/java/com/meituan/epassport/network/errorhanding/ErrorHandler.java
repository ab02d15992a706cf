/*
 * Shows errors on a BaseView and turns captcha-related server errors into a retry loop. showError
 * delegates to showErrorWithCode, which picks a dialog or toast from the ServerException code and
 * logs the throwable on every call. For codes 2001, 2003 and 2004, both retry methods open a
 * captcha dialog and wait for the entered captcha. They then rerun the caller's request with that
 * captcha and the server's captcha token, and feed any new failure back into themselves. Every
 * other error is returned unchanged as Observable.error.
 */
package com.meituan.epassport.network.errorhanding;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.utils.EpassportPrint;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class ErrorHandler {

    static {
        com.meituan.android.paladin.b.a("67ab96a1876b5f790761239952fa5edc");
    }

    /**
     * 统一处理异常
     *
     * @param view view
     * @param tr   异常
     */
    public static void showError(BaseView view, Throwable tr) {
        // Code 0 never matches the 1001 special case, so a server 1001 error shows the server's
        // own message.
        showErrorWithCode(view, tr, 0);
    }

    /**
     * @param view      view
     * @param tr        异常
     * @param errorCode 用于自定义处理错误提示
     */
    public static void showErrorWithCode(BaseView view, Throwable tr, int errorCode) {
        if (tr != null) {
            if (tr instanceof ServerException) {
                ServerException exception = (ServerException) tr;
                if (exception.code == 1006) {
                    view.showErrorDialog(exception.getErrorMsg(), R.string.epassport_weak_pwd_call_service_to_unlock);
                } else if (exception.code == 1007) {
                    view.showPhoneNoBindDialog();
                } else if (exception.code == 2015) {
                    view.showErrorDialog(exception.getErrorMsg(), R.string.epassport_account_risk_call_service_to_unlock);
                } else if (exception.code == 1001 && errorCode == 1) {
                    view.showToast(R.string.epassport_verify_account_error_erp);
                } else {
                    view.showToast(exception.getErrorMsg());
                }
            } else {
                view.showToast(R.string.epassport_network_unavailable_please_check);
            }
        } else {
            // With a null throwable nothing is shown unless the view reports no connection.
            if (!view.isConnected()) {
                view.showToast(R.string.epassport_network_unavailable);
            }
        }
        // Logging runs even when the throwable is null.
        EpassportPrint.e("Throwable", "Throwable", tr);
    }

    /**
     * 服务器返回验证码相关错误时，弹出验证码请求框
     *
     * @param view        view
     * @param throwable   异常
     * @param requestCode 请求码
     */

    public static <T> Observable<T> retryOnCaptchaError(final BaseView view, Throwable throwable,
                                                        final int requestCode, final Func2<String, String, Observable<T>> action) {
        // Only a ServerException with a captcha code opens the dialog; anything else passes
        // straight through as an error.
        if (throwable instanceof ServerException) {
            final ServerException e = (ServerException) throwable;
            if (e.code == 2001 || e.code == 2004 || e.code == 2003) {
                // Code 2001 uses the safety-verify text, while 2003 and 2004 use the captcha-error
                // text.
                view.showCaptchaDialogFragment(e.code == 2001 ? R.string.epassport_account_safety_verify_click :
                        R.string.epassport_passport_captcha_error, requestCode, e.getCaptchaToken());
                return view.getCaptchaObservable().flatMap(new Func1<String, Observable<? extends T>>() {
                    @Override
                    public Observable<T> call(String captcha) {
                        // A null or empty captcha returns Observable.empty() and does not call action.
                        if (captcha == null || captcha.length() == 0) {
                            return Observable.empty();
                        }

                        // The token sent back is the one from the error that opened this dialog.
                        Observable<T> ret = action.call(captcha, e.getCaptchaToken());
                        return ret.onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
                            @Override
                            public Observable<? extends T> call(Throwable throwable) {
                                // A retry that fails with another captcha code opens the dialog
                                // again with the new error's token. This repeats while the server
                                // keeps answering with captcha codes, and it ends on success, an
                                // empty captcha or any other error.
                                return retryOnCaptchaError(
                                        view,
                                        throwable,
                                        requestCode,
                                        action);
                            }
                        });
                    }
                });
            }
        }
        return Observable.error(throwable);

    }

    /**
     * 用于统一弹验证码弹框--在Rxjava操作符中使用，适用于Activity-client调用场景
     *
     * @param throwable
     * @param activity
     */
    public static <T> Observable<T> retryOnCaptchaErrorInActivity(
            final Throwable throwable, final Context activity,
            final int requestCode, final Func2<String, String, Observable<T>> retryOp) {
        // Needs both a ServerException and a Context that is a FragmentActivity; any other Context
        // falls through to Observable.error.
        if (throwable instanceof ServerException && (activity instanceof FragmentActivity)) {
            final ServerException e = (ServerException) throwable;
            final FragmentActivity fragmentActivity = (FragmentActivity) activity;
            if (e.code == 2001 || e.code == 2004 || e.code == 2003) {
                // Same text choice as retryOnCaptchaError: the safety-verify text by default (code
                // 2001), and the captcha-error text for 2003 and 2004.
                int mResId = R.string.epassport_account_safety_verify_click;
                switch (e.code) {
                    case 2003:
                    case 2004:
                        mResId = R.string.epassport_passport_captcha_error;
                        break;
                }
                CaptchaDialogFragment fragment = CaptchaDialogFragment.getInstance(mResId, requestCode, e.getCaptchaToken());
                // The dialog is added without a container under the tag "captcha".
                // commitAllowingStateLoss lets the commit run even after the activity has saved
                // its state.
                fragmentActivity.getSupportFragmentManager()
                        .beginTransaction().add(fragment, "captcha")
                        .commitAllowingStateLoss();
                return fragment.captchaObservable().flatMap(new Func1<String, Observable<? extends T>>() {
                    @Override
                    public Observable<? extends T> call(String s) {
                        if (TextUtils.isEmpty(s)) {
                            return Observable.empty();
                        }
                        return retryOp.call(s, e.getCaptchaToken())
                                .onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
                                    @Override
                                    public Observable<? extends T> call(Throwable throwable) {
                                        return retryOnCaptchaErrorInActivity(throwable, fragmentActivity, requestCode, retryOp);
                                    }
                                });
                    }
                });

            }
        }
        return Observable.error(throwable);
    }

}
