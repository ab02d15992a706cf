/*
 * Turns failed requests into user feedback and, for captcha-type server errors, into a retry loop.
 * handleThrowable and getErrorMsg both branch on whether the throwable is a ServerException and on
 * its code: the first drives a BaseView with dialogs or toasts, the second only returns a display
 * string. The two captchaErrorResume overloads are built for RxJava error resumption. They show a
 * captcha dialog, wait for the entered captcha, call the supplied request function with it and the
 * server's captcha token, and recurse on that request's own failure so that a wrong captcha
 * prompts again.
 */
package com.meituan.epassport.network.errorhanding;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.base.BaseView;
import com.meituan.epassport.dialog.CaptchaDialogFragment;
import com.meituan.epassport.utils.SystemUtil;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.StringUtils;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class BizErrorHelper {

    static {
        b.a("67ab96a1876b5f790761239952fa5edc");
    }

    /**
     * Passes scene 0, so the code-1001 branch, which needs scene 1, can never fire through this
     * overload.
     */
    public static void handleThrowable(BaseView view, Throwable e) {
        handleThrowable(view, e, 0);
    }

    /**
     * A null throwable means no server answer: a toast appears only if the view reports no
     * connection, and otherwise nothing is shown. Any throwable that is not a ServerException gets
     * the generic network-unavailable toast. The throwable is logged at the end in every case,
     * null included.
     */
    public static void handleThrowable(BaseView view, Throwable e, int verifySceneEvent) {
        if (e != null) {
            if (e instanceof ServerException) {
                ServerException serverException = (ServerException) e;
                // Codes 1006 and 2015 show a dialog with the server's message plus a second string
                // resource, while 1007 asks the view for its phone-binding dialog instead of
                // showing any message.
                if (serverException.code == 1006){
                    view.showErrorDialog(serverException.getErrorMsg(), R.string.epassport_weak_pwd_call_service_to_unlock);
                } else if (serverException.code == 1007){
                    view.showPhoneNoBindDialog();
                } else if (serverException.code == 2015) {
                    view.showErrorDialog(serverException.getErrorMsg(), R.string.epassport_account_risk_call_service_to_unlock);
                } else if (serverException.code == 1001 && verifySceneEvent == 1) {
                    view.showToast(R.string.epassport_verify_account_error_erp);
                } else {
                    view.showToast(serverException.getErrorMsg());
                }
            } else {
                view.showToast(R.string.epassport_network_unavailable_please_check);
            }
        } else {
            if (!view.isConnected()) {
                view.showToast(R.string.epassport_network_unavailable);
            }
        }

        EpassportPrint.e("Throwable", "Throwable", e);
    }

    /**
     * Classifies errors the same way as handleThrowable but returns text and needs only a Context.
     * Codes 1006, 1007 and 2015 collapse to one hotline string, and other server codes pass their
     * own message through. Example: a non-null IOException is not a ServerException, skips both
     * branches and reaches the request-data-error string at the end; a null throwable while
     * connected ends there too.
     */
    public static String getErrorMsg(Context context, Throwable e) {
        if (e != null) {
            if (e instanceof ServerException) {
                ServerException serverException = (ServerException) e;
                if (serverException.code == 1006
                        || serverException.code == 1007
                        || serverException.code == 2015) {
                    return StringUtils.getString(R.string.epassport_call_hotline);
                } else {
                    return serverException.getErrorMsg();
                }
            }
        } else {
            if (!SystemUtil.isNetworkConnected(context)) {
                return StringUtils.getString(R.string.epassport_network_unavailable);
            }
        }

        return StringUtils.getString(R.string.epassport_request_data_error);
    }


    /**
     * Resumes only for ServerException codes 2001, 2003 and 2004; anything else, a non-server
     * throwable included, is re-emitted unchanged. The view supplies both the dialog and the
     * captcha stream.
     */
    public static <T> Observable<T> captchaErrorResume(final BaseView baseView, final Throwable e,
                                                       final int verifyEvent, final Func2<String, String, Observable<T>> func) {
        if (e instanceof ServerException) {
            final ServerException exception = (ServerException) (e);
            if (exception.code == 2001
                    || exception.code == 2004
                    || exception.code == 2003) {
                // 2001 keeps the safety-verify prompt, while 2003 and 2004 switch to the
                // captcha-error prompt, so a retry after a rejected captcha shows different text.
                int messageId = R.string.epassport_account_safety_verify_click;
                switch (exception.code) {
                    case 2003:
                    case 2004:
                        messageId = R.string.epassport_passport_captcha_error;
                        break;
                }
                baseView.showCaptchaDialogFragment(messageId, verifyEvent,
                        exception.getCaptchaToken()
                );

                // Each captcha the view emits triggers a retry through func, paired with the token
                // carried by this exception.
                return baseView.getCaptchaObservable()
                        .flatMap(new Func1<String, Observable<? extends T>>() {
                            @Override
                            public Observable<? extends T> call(String captcha) {
                                // A null or empty captcha ends the stream with no items and no
                                // error, so the subscriber sees completion rather than failure.
                                if (captcha == null || captcha.length() == 0) {
                                    return Observable.empty();
                                }
                                return func.call(captcha, exception.getCaptchaToken())
                                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
                                            @Override
                                            public Observable<? extends T> call(Throwable throwable) {
                                                return captchaErrorResume(baseView, throwable, verifyEvent, func);
                                            }
                                        });
                            }
                        });
            }
        }
        return Observable.error(e);
    }

    /**
     * Follows the same flow as the BaseView overload but builds and adds the dialog itself. It
     * resumes only when the context is a FragmentActivity; any other context gets the error
     * re-emitted, even for captcha codes.
     */
    public static <T> Observable<T> captchaErrorResume(final Throwable e, Context context,
                                                       final int verifyEvent, final Func2<String, String, Observable<T>> func) {
        if (e instanceof ServerException && context instanceof FragmentActivity) {
            final ServerException exception = (ServerException) (e);
            final FragmentActivity activity = (FragmentActivity) context;
            if (exception.code == 2001
                    || exception.code == 2004
                    || exception.code == 2003) {
                int messageId = R.string.epassport_account_safety_verify_click;
                switch (exception.code) {
                    case 2003:
                    case 2004:
                        messageId = R.string.epassport_passport_captcha_error;
                        break;
                }
                CaptchaDialogFragment captchaDialogFragment = CaptchaDialogFragment.getInstance(messageId, verifyEvent,
                        exception.getCaptchaToken()
                );

                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, where a plain commit would throw.
                activity.getSupportFragmentManager().beginTransaction().
                        add(captchaDialogFragment, "captcha").commitAllowingStateLoss();


                return captchaDialogFragment.captchaObservable()
                        .flatMap(new Func1<String, Observable<? extends T>>() {
                            @Override
                            public Observable<? extends T> call(String captcha) {
                                if (TextUtils.isEmpty(captcha)) {
                                    return Observable.empty();
                                }
                                return func.call(captcha, exception.getCaptchaToken())
                                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
                                            @Override
                                            public Observable<? extends T> call(Throwable throwable) {
                                                // Recurses with the same activity, so every later
                                                // captcha dialog attaches to it as well.
                                                return captchaErrorResume(throwable, activity, verifyEvent, func);
                                            }
                                        });
                            }
                        });
            }
        }
        return Observable.error(e);
    }
}
