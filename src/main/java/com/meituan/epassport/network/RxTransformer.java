/*
 * Helpers that sit between passport API responses and their callers. handleResult and
 * handleResumeResult are Rx transformers that turn each BizApiResponse into either a value or a
 * ServerException. The resume variant passes on the whole response, and on failure copies
 * verification details from the error block onto the exception. filterWeakPassword and
 * filterSensitiveWords check a logged-in user, may open a modifying dialog, and return whether the
 * caller should go on. accountAbnormalityHandle turns a failure into a dialog or toast chosen by
 * error code.
 */
package com.meituan.epassport.network;

import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.component.SensetiveModifyFragment;
import com.meituan.epassport.component.WeakPasswordFragment;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.error.DialogFragmentProvider;
import com.meituan.epassport.core.error.ErrorDialogProvider;
import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.libcore.ui.IView;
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

@SuppressWarnings("unused")
public class RxTransformer {

    static {
        b.a("e4ac616a481bea6824c2e0b8ad48a74b");
    }

    /**
     * On success the payload from getData() is emitted and the stream completes. On failure it
     * becomes a ServerException with the server code and message, and the data-load string is
     * passed to getErrorMsg as its fallback.
     */
    public static <T> Observable.Transformer<BizApiResponse<T>, T> handleResult() {
        return new Observable.Transformer<BizApiResponse<T>, T>() {
            @Override
            public Observable<T> call(Observable<BizApiResponse<T>> memberApiResponseObservable) {
                return memberApiResponseObservable.flatMap(new Func1<BizApiResponse<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(BizApiResponse<T> response) {
                        if (response.isSuccess()) {
                            return createData(response.getData());
                        } else {
                            return Observable.error(new ServerException(response.getErrorCode(),
                                    response.getErrorMsg(StringUtils.getString(R.string.epassport_error_data_load))));
                        }
                    }
                });
            }
        };
    }

    /**
     * Unlike handleResult, success emits the full response, so callers can still read fields other
     * than data.
     */
    public static <T> Observable.Transformer<BizApiResponse<T>, BizApiResponse<T>> handleResumeResult() {
        return new Observable.Transformer<BizApiResponse<T>, BizApiResponse<T>>() {
            @Override
            public Observable<BizApiResponse<T>> call(Observable<BizApiResponse<T>> memberApiResponseObservable) {
                return memberApiResponseObservable.flatMap(new Func1<BizApiResponse<T>, Observable<BizApiResponse<T>>>() {
                    @Override
                    public Observable<BizApiResponse<T>> call(BizApiResponse<T> response) {
                        if (response.isSuccess()) {
                            return createData(response);
                        } else {
                            BizApiResponse.Error error = response.getError();
                            ServerException serverException = new ServerException(response.getErrorCode(),
                                    response.getErrorMsg(StringUtils.getString(R.string.epassport_error_data_load)));
                            // The four helpers return an empty string when the error block is
                            // null, so a failure with no error block still yields a
                            // ServerException with empty verification fields.
                            serverException.setCaptchaToken(getCaptchaToken(error));
                            serverException.setMaskMobile(getMaskMobile(error));
                            serverException.setRequestCode(getRequestCode(error));
                            serverException.setTicket(getTicket(error));
                            return Observable.error(serverException);
                        }
                    }
                });
            }
        };
    }

    private static String getTicket(BizApiResponse.Error error) {
        return error != null ? error.getTicket() : "";
    }

    private static String getCaptchaToken(BizApiResponse.Error error) {
        return error != null ? error.getCaptchaToken() : "";
    }

    /**
     * Prefers the top-level masked mobile, then the one in verifyTO. For example, an empty
     * top-level value with a verifyTO mobile set returns the verifyTO value, and if both are empty
     * the result is an empty string.
     */
    private static String getMaskMobile(BizApiResponse.Error error) {
        if (error == null) {
            return "";
        }

        if (!TextUtils.isEmpty(error.getMaskMobile())) {
            return error.getMaskMobile();
        }

        if (error.getVerifyTO() != null) {
            if (!TextUtils.isEmpty(error.getVerifyTO().getMaskMobile())) {
                return error.getVerifyTO().getMaskMobile();
            }
        }

        return "";
    }

    /**
     * Same lookup order as getMaskMobile: the top-level request code first, then verifyTO's
     * verifyRequestCode, otherwise an empty string.
     */
    private static String getRequestCode(BizApiResponse.Error error) {
        if (error == null) {
            return "";
        }

        if (!TextUtils.isEmpty(error.getRequestCode())) {
            return error.getRequestCode();
        }

        if (error.getVerifyTO() != null) {
            if (!TextUtils.isEmpty(error.getVerifyTO().getVerifyRequestCode())) {
                return error.getVerifyTO().getVerifyRequestCode();
            }
        }

        return "";
    }


    /**
     * Emits exactly one value, which may be null, and then completes. An Exception thrown from the
     * subscriber's onNext or onCompleted is sent to onError instead.
     */
    private static <T> Observable<T> createData(final T t) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                try {
                    subscriber.onNext(t);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * 弱密码拦截处理
     */
    public static boolean filterWeakPassword(IView callback, BizApiResponse<User> response, final Action1<User> action) {
        // Return value: true lets the caller go on with its normal flow, and false means stop. A
        // missing view or a finishing activity gives false.
        if (callback == null || LifecycleUtils.isActivityFinish(callback.getFragmentActivity())) {
            return false;
        }
        // A null, failed or data-less response counts as not weak and returns true below.
        boolean isWeakPassword = response != null && response.isSuccess() && response.getData() != null && response.getData().isWeakPassword();
        if (isWeakPassword) {
            callback.hideLoading();
            // The user is stored before the dialog opens. The dialog later hands its result, cast
            // to User, to action.
            StoreDelegate.saveUserInfo(callback.getFragmentActivity(), response.getData());
            try {
                DialogFragmentProvider.of(callback.getFragmentActivity().getSupportFragmentManager(), WeakPasswordFragment.class, new SimpleDialogFragment.DialogListener() {
                    @Override
                    public void onChanged(Object data) {
                        action.call((User) data);
                    }
                }, null);
            } catch (EpassportException e) {
                // If the dialog cannot be created, this returns true as if the password were not
                // weak.
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 敏感词拦截处理
     */
    public static boolean filterSensitiveWords(IView callback, final BizApiResponse<User> response, final Action1<User> action) {
        if (callback == null || LifecycleUtils.isActivityFinish(callback.getFragmentActivity())) {
            return false;
        }

        // Unlike filterWeakPassword, isSuccess is not checked here, so any response that carries
        // data is examined.
        if (response == null || response.getData() == null) {
            return true;
        }
        final User user = response.getData();
        // Any one of the three flags equal to 1 opens the dialog. Any other value, such as 0 or 2,
        // counts as no sensitive words and returns true.
        boolean hasSensitiveWords = user.getContactSensitive() == 1
                || user.getLoginSensitive() == 1
                || user.getNameSensitive() == 1;
        if (hasSensitiveWords) {
            callback.hideLoading();
            StoreDelegate.saveUserInfo(callback.getFragmentActivity(), user);
            Bundle arg = new Bundle();
            // The user goes to SensetiveModifyFragment under the "user" key, which requires User
            // to be Serializable.
            arg.putSerializable("user", user);
            try {
                DialogFragmentProvider.of(callback.getFragmentActivity().getSupportFragmentManager(), SensetiveModifyFragment.class, new SimpleDialogFragment.DialogListener() {
                    @Override
                    public void onChanged(Object data) {
                        action.call((User) data);
                    }
                }, arg);
            } catch (EpassportException e) {
                // As in filterWeakPassword, a failure to open the dialog returns true
                // here.
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * view must be non-null, since every branch calls view.getFragmentActivity(). type only
     * matters for code 1001: with type 1 a fixed verify-account toast is shown, otherwise the
     * server message. Any throwable that is not a ServerException is reported with the
     * network-unavailable toast.
     */
    public static void accountAbnormalityHandle(IView view, Throwable e, int type) {

        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // Codes 1006 and 2015 both show an error dialog with the server message, each with its
            // own fixed resource text, and 1007 opens the phone-not-bound dialog. All other codes
            // show the server message as a toast.
            if (serverException.code == 1006) {
                ErrorDialogProvider.showErrorDialog(serverException.getErrorMsg(), R.string.epassport_weak_pwd_call_service_to_unlock, view.getFragmentActivity().getSupportFragmentManager(), view.getFragmentActivity());
            } else if (serverException.code == 1007) {
                ErrorDialogProvider.showPhoneNoBindDialog(view.getFragmentActivity().getSupportFragmentManager());
            } else if (serverException.code == 2015) {
                ErrorDialogProvider.showErrorDialog(serverException.getErrorMsg(), R.string.epassport_account_risk_call_service_to_unlock, view.getFragmentActivity().getSupportFragmentManager(), view.getFragmentActivity());
            } else if (serverException.code == 1001 && type == 1) {
                ToastUtils.show(view.getFragmentActivity(), view.getFragmentActivity().getString(R.string.epassport_verify_account_error_erp));
            } else {
                ToastUtils.show(view.getFragmentActivity(), serverException.getErrorMsg());
            }
        } else {
            //无网络异常
            ToastUtils.show(view.getFragmentActivity(), view.getFragmentActivity().getString(R.string.epassport_network_unavailable_please_check));
        }
    }

}
