/*
 * Turns RxJava streams of BizApiResponse into either their payload or a ServerException, and
 * offers static helpers that react to a login result or a failure on screen. dataTransformer
 * unwraps a successful response to its data. passThroughTransformer hands back the shared
 * SingletonResponseMapper, whose call comes back into mapResponse; that path keeps the whole
 * response and copies the captcha token, masked mobile, request code and ticket onto the
 * exception. Both paths emit through justValue. handleWeakPassword and handleSensitiveUser save
 * the user and open a dialog whose listener forwards the changed User to the caller's action,
 * while handleServerError picks a dialog or toast from the error code.
 */
package com.meituan.epassport.network;

import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.component.SensetiveModifyFragment;
import com.meituan.epassport.component.WeakPasswordFragment;
import com.meituan.epassport.core.error.AccountLockDialogs;
import com.meituan.epassport.core.error.DialogFragmentShower;
import com.meituan.epassport.core.extra.UserSessionStore;
import com.meituan.epassport.libcore.ui.BaseView;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.utils.ToastUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class ApiResponseTransformers {

    static {
        com.meituan.android.paladin.b.a("e4ac616a481bea6824c2e0b8ad48a74b");
    }

    /**
     * 处理获取响应 Data
     */
    public static <T> Observable.Transformer<BizApiResponse<T>, T> dataTransformer() {
        // The transformer flatMaps each response, so a failed response ends the stream with an
        // error instead of emitting an item.
        return new Observable.Transformer<BizApiResponse<T>, T>() {

            @Override
            public Observable<T> call(Observable<BizApiResponse<T>> responseObservable) {
                return responseObservable.flatMap(new Func1<BizApiResponse<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(BizApiResponse<T> response) {
                        return unwrap(response);
                    }
                });
            }

            // On failure the exception carries only the code and message; unlike mapResponse,
            // nothing is copied from the error body, so its captcha token stays null.
            Observable<T> unwrap(BizApiResponse<T> response) {
                if (response.isSuccess()) {
                    return justValue(response.getData());
                }
                return Observable.error(new ServerException(
                        response.getErrorCode(),
                        response.getErrorMsg(StringUtils.getString(R.string.epassport_error_data_load))));
            }

        };
    }

    /**
     * 处理获取响应 BizApiResponse
     */
    public static <T> Observable.Transformer<BizApiResponse<T>, BizApiResponse<T>> passThroughTransformer() {
        // Returns one shared, stateless instance for every T; the raw transformer is converted to
        // the generic type unchecked, which holds because mapResponse re-emits the same
        // BizApiResponse it receives.
        return SingletonResponseMapper.getInstance();
    }


    /**
     * Raw-typed so the raw SingletonResponseMapper can call it; success re-emits the whole
     * response, and failure becomes an error carrying the extra verification fields from
     * response.getError().
     */
    static Observable mapResponse(Observable observable) {
        //处理获取响应 BizApiResponse
        return observable.flatMap(new Func1<BizApiResponse, Observable>() {
            @Override
            public Observable call(BizApiResponse response) {
                return mapBody(response);
            }

            Observable mapBody(BizApiResponse response) {
                if (response.isSuccess()) {
                    return justValue(response);
                }
                BizApiResponse.Error error = response.getError();
                ServerException exception = new ServerException(response.getErrorCode(), response.getErrorMsg(StringUtils.getString(R.string.epassport_error_data_load)));
                exception.setCaptchaToken(captchaTokenOf(error));
                exception.setMaskMobile(maskMobileOf(error));
                exception.setRequestCode(requestCodeOf(error));
                exception.setTicket(ticketOf(error));
                return Observable.error(exception);
            }

        });
    }

    /**
     * Returns the ticket exactly as the error holds it, possibly null, and captchaTokenOf below
     * does the same; the empty string appears only when the error itself is null.
     */
    private static String ticketOf(BizApiResponse.Error error) {
        return error != null ? error.getTicket() : "";
    }

    private static String captchaTokenOf(BizApiResponse.Error error) {
        return error != null ? error.getCaptchaToken() : "";
    }

    /**
     * Prefers the masked mobile on the error itself and falls back to the one inside verifyTO. An
     * error with an empty maskMobile and a verifyTO whose maskMobile is set yields the verifyTO
     * value; an error with neither yields an empty string.
     */
    private static String maskMobileOf(BizApiResponse.Error error) {
        if (error != null) {
            if (!TextUtils.isEmpty(error.getMaskMobile())) {
                return error.getMaskMobile();
            } else if (error.getVerifyTO() != null && !TextUtils.isEmpty(error.getVerifyTO().getMaskMobile())) {
                return error.getVerifyTO().getMaskMobile();
            }
        }
        return "";
    }

    /**
     * Same fallback order as maskMobileOf: the error's own requestCode first, then verifyTO's
     * verifyRequestCode, else an empty string.
     */
    private static String requestCodeOf(BizApiResponse.Error error) {
        if (error != null) {
            if (!TextUtils.isEmpty(error.getRequestCode())) {
                return error.getRequestCode();
            } else if (error.getVerifyTO() != null && !TextUtils.isEmpty(error.getVerifyTO().getVerifyRequestCode())) {
                return error.getVerifyTO().getVerifyRequestCode();
            }
        }
        return "";
    }

    /**
     * Emits exactly one value, null included, then completes for each subscriber; an exception
     * thrown by the subscriber's onNext or onCompleted is routed to its onError.
     */
    private static <T> Observable<T> justValue(final T value) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                try {
                    subscriber.onNext(value);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Returns false when there is no live view or the weak-password dialog was shown. Returns true
     * otherwise: when the response is not a successful weak-password login, or when the dialog
     * could not be shown.
     */
    public static boolean handleWeakPassword(BaseView view,
                                             BizApiResponse<User> response,
                                             final Action1<User> action) {
        if (view == null || LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return false;
        }
        // The user is saved before the dialog, so the session is stored even if showing the dialog
        // fails.
        if (null != response && response.isSuccess() && response.getData() != null && response.getData().isWeakPassword()) {
            view.hideLoading();
            UserSessionStore.saveUser(view.getFragmentActivity(), response.getData());
            try {
                DialogFragmentShower.showDialogFragment(view.getFragmentActivity().getSupportFragmentManager(),
                        WeakPasswordFragment.class,
                        WeakPasswordListener.create(action), null);
                return false;
            } catch (EpassportException e) {
                return true;
            }
        }
        return true;
    }

    /**
     * Returns false to stop when there is no live view or a sensitive account's dialog was shown,
     * and true otherwise. Any of the three sensitive flags equal to 1 marks the account.
     */
    public static boolean handleSensitiveUser(BaseView view,
                                              BizApiResponse<User> response,
                                              final Action1<User> action) {
        if (view == null || LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return false;
        }
        // Unlike handleWeakPassword, response.isSuccess() is not checked here, so any response
        // carrying a User is examined.
        if (null != response && response.getData() != null) {
            User user = response.getData();
            // 用户是否是敏感操作账号
            boolean isSensitive = user.getContactSensitive() == 1 ||
                    user.getLoginSensitive() == 1
                    || user.getNameSensitive() == 1;
            if (isSensitive) {
                view.hideLoading();
                UserSessionStore.saveUser(view.getFragmentActivity(), user);
                Bundle bundle = new Bundle();
                // The user reaches the dialog as a Serializable under the key "user".
                bundle.putSerializable("user", user);
                try {
                    DialogFragmentShower.showDialogFragment(
                            view.getFragmentActivity().getSupportFragmentManager(),
                            SensetiveModifyFragment.class,
                            SensitiveModifyListener.create(action), bundle);
                } catch (EpassportException e1) {
                    // A failure to show the dialog is printed and reported as true, the same
                    // result as a non-sensitive account.
                    e1.printStackTrace();
                    return true;
                }
                return false;
            }
            return true;
        }
        return true;
    }


    /**
     * Codes 1006 and 2015 open the locked-account dialog with different unlock texts, and 1007
     * opens the unbind-phone dialog. Code 1001 shows the ERP verify text only when errorType is 1,
     * and any other server code shows the server message. Any throwable that is not a
     * ServerException, null included since instanceof is false for null, shows the
     * network-unavailable toast.
     */
    public static void handleServerError(BaseView view, Throwable e, int errorType) {
        if (e instanceof ServerException) {
            ServerException exception = (ServerException) e;
            if (exception.code == 1006) {
                AccountLockDialogs.showLockedDialog(exception.getErrorMsg(),
                        R.string.epassport_weak_pwd_call_service_to_unlock,
                        view.getFragmentActivity().getSupportFragmentManager(),
                        view.getFragmentActivity());
            } else if (exception.code == 1007) {
                AccountLockDialogs.showUnbindPhoneDialog(view.getFragmentActivity().getSupportFragmentManager());
            } else if (exception.code == 2015) {
                AccountLockDialogs.showLockedDialog(exception.getErrorMsg(),
                        R.string.epassport_account_risk_call_service_to_unlock,
                        view.getFragmentActivity().getSupportFragmentManager(),
                        view.getFragmentActivity());
            } else if (exception.code == 1001 && errorType == 1) {
                ToastUtils.show(view.getFragmentActivity(), view.getFragmentActivity().getString(R.string.epassport_verify_account_error_erp));
            } else {
                ToastUtils.show(view.getFragmentActivity(), exception.getErrorMsg());
            }
        } else {
            ToastUtils.show(view.getFragmentActivity(), view.getFragmentActivity().getString(R.string.epassport_network_unavailable_please_check));
        }
    }

}
