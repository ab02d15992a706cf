/*
 * Converts EPassportApiResponse streams into success-or-error flows and runs post-login dialog
 * checks. getResponseTransformer hands out ResponseCheckFunc, which flatMaps each response through
 * ResponseUnwrapFunc into unwrapResponse. That path lets successful responses through unchanged
 * and turns failures into a ServerException error carrying the server's verification details. The
 * handle* methods examine token data from login-style responses: when the server flags a required
 * change, they save the token and open a dialog whose listener passes the new TokenBaseModel to
 * the caller's callback. Their boolean means true to let the caller carry on and false to stop,
 * either because the view is gone or a dialog is now showing.
 */
package com.meituan.epassport.libcore.networkv2;

import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.component.SensetiveModifyFragmentV2;
import com.meituan.epassport.component.WeakPasswordFragmentV2;
import com.meituan.epassport.core.error.DialogFragmentShower;
import com.meituan.epassport.core.extra.UserSessionStore;
import com.meituan.epassport.libcore.networkv2.model.DataBaseModel;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.libcore.ui.BaseView;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class ApiResponseHelper {

    static {
        com.meituan.android.paladin.b.a("47f56a8de0b33d2cce5a0b8e10690ba4");
    }

    /**
     * The generic signature lets callers compose() a typed observable with the raw-typed shared
     * ResponseCheckFunc instance.
     */
    public static <T> Observable.Transformer<EPassportApiResponse<T>, EPassportApiResponse<T>> getResponseTransformer() {
        return ResponseCheckFunc.getInstance();
    }

    /**
     * flatMap maps each response to either a one-item stream or an error. An error terminates the
     * whole downstream sequence.
     */
    static Observable applyUnwrap(Observable observable) {
        return observable.flatMap(ResponseUnwrapFunc.getInstance());
    }

    /**
     * The ServerException takes the status code, plus a message from getStatusMessage given the
     * localized epassport_error_data_load text.
     */
    static Observable unwrapResponse(EPassportApiResponse response) {
        if (response.isSuccess()) {
            return justValue(response);
        }

        ServerException exception = new ServerException(response.getStatusCode(), response.getStatusMessage(StringUtils.getString(R.string.epassport_error_data_load)));
        if (response.getData() != null) {
            // The two instanceof checks are separate ifs, not else-if, so a payload that is both a
            // TokenBaseModel and a DataBaseModel gets both kinds of detail copied.
            if (response.getData() instanceof TokenBaseModel) {
                TokenBaseModel data = (TokenBaseModel) response.getData();
                // The masked mobile is copied only when it is non-empty.
                if (data != null && data.getBizAcct() != null && !TextUtils.isEmpty(data.getBizAcct().getMaskMobile())) {
                    exception.setMaskMobile(data.getBizAcct().getMaskMobile());
                }
            }
            if (response.getData() instanceof DataBaseModel) {
                DataBaseModel data = (DataBaseModel) response.getData();
                if (data != null) {
                    exception.setExceptionData(data);
                    if (data.getNeedVerity() != null) {
                        // The same verify request code fills both requestCode and captchaToken. If
                        // it is empty both stay unset, yet the verify type and second-verify flag
                        // below are still copied.
                        if (!TextUtils.isEmpty(data.getNeedVerity().getVerifyRequestCode())) {
                            exception.setRequestCode(data.getNeedVerity().getVerifyRequestCode());
                            exception.setCaptchaToken(data.getNeedVerity().getVerifyRequestCode());
                        }
                        exception.setVerifyType(data.getNeedVerity().getVerifyType());
                        exception.setSecondVerify(data.getNeedVerity().isSecondVerify());
                    } else {
                        // requestCode is forced to "" only here and in the null-data branch. A
                        // payload that is neither model type leaves it untouched.
                        exception.setRequestCode("");
                    }
                }
            }
        } else {
            exception.setRequestCode("");
        }
        return Observable.error(exception);
    }

    /**
     * Emits the value once and then completes. Any exception thrown from the subscriber's onNext
     * or onCompleted is routed to onError instead of escaping.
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
     * All of success, data, needChange and isNeedChangePassword must hold before the weak-password
     * dialog appears. Example: a successful response whose needChange is null returns true, so the
     * caller continues.
     */
    public static boolean handleWeakPassword(BaseView view, EPassportApiResponse<TokenBaseModel> response, Action1<TokenBaseModel> callback) {
        if (view == null || LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return false;
        }

        if (response != null && response.isSuccess() && response.getData() != null && response.getData().getNeedChange() != null && response.getData().getNeedChange().isNeedChangePassword()) {
            view.hideLoading();
            // The token is stored before the dialog opens, so the session exists while the dialog
            // is up.
            UserSessionStore.saveToken(view.getFragmentActivity(), response.getData());
            try {
                DialogFragmentShower.showDialogFragment(view.getFragmentActivity().getSupportFragmentManager(), WeakPasswordFragmentV2.class,
                        TokenCallbackListener.create(callback), null);
            } catch (EpassportException e) {
                // If the dialog cannot be shown, the method returns true and the caller proceeds
                // as if no change were needed.
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * There is no isSuccess check here, unlike handleWeakPassword; any non-null payload is handed
     * to handleSensitiveModify.
     */
    public static boolean handleTokenResponse(BaseView view, EPassportApiResponse<TokenBaseModel> response, Action1<TokenBaseModel> callback) {
        if (view == null || LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return false;
        }

        if (response != null && response.getData() != null) {
            return handleSensitiveModify(view, response.getData(), callback);
        }
        return true;
    }

    public static boolean handleMobileSwitchResponse(BaseView view, EPassportApiResponse<MobileSwitchResponse> response, Action1<TokenBaseModel> callback) {
        if (view == null || LifecycleUtils.isActivityFinish(view.getFragmentActivity())) {
            return false;
        }
        if (response != null && response.getData() != null) {
            // Passing MobileSwitchResponse data to handleSensitiveModify compiles only because
            // that type is a TokenBaseModel.
            return handleSensitiveModify(view, response.getData(), callback);
        }
        return true;
    }

    /**
     * Any one of four need-change flags saves the token and shows the sensitive-info dialog, with
     * the data under the "user" key. Returns false once triggered, or true if showing the dialog
     * throws so the caller can continue.
     */
    private static boolean handleSensitiveModify(BaseView view, TokenBaseModel data, Action1<TokenBaseModel> callback) {
        if (data != null && data.getNeedChange() != null
                && (data.getNeedChange().isNeedChangeContact() || data.getNeedChange().isNeedChangeName() || data.getNeedChange().isNeedChangeLogin() || data.getNeedChange().isNeedChangeRepetition())) {
            view.hideLoading();
            UserSessionStore.saveToken(view.getFragmentActivity(), data);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", data);
            try {
                DialogFragmentShower.showDialogFragment(view.getFragmentActivity().getSupportFragmentManager(), SensetiveModifyFragmentV2.class,
                        SensitiveModifyCallbackListener.create(callback), bundle);
            } catch (EpassportException e) {
                // Unlike handleWeakPassword, this path logs the failure before telling the caller
                // to continue.
                e.printStackTrace();
                return true;
            }
            return false;
        }
        return true;
    }
}
