/*
 * Post-processes EPassport API responses in RxJava chains, and can interrupt a successful login
 * with a forced-change dialog. handleResumeResult passes successful responses through unchanged.
 * It turns a failed response into an error carrying a ServerException with verification details.
 * filterWeakPassword and filterSensitiveWords inspect the TokenBaseModel of a response. When a
 * change is required, they hide the loading indicator, store the token via StoreDelegate and show
 * a dialog fragment. They return false once the dialog is shown, or when the view is gone. They
 * return true when no change is needed or the dialog could not be created.
 */
package com.meituan.epassport.libcore.networkv2;

import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.component.SensetiveModifyFragmentV2;
import com.meituan.epassport.component.WeakPasswordFragment;
import com.meituan.epassport.core.error.DialogFragmentProvider;
import com.meituan.epassport.core.extra.StoreDelegate;
import com.meituan.epassport.libcore.networkv2.model.DataBaseModel;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.libcore.ui.IView;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.LifecycleUtils;
import com.meituan.epassport.utils.StringUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class RxTransformerV2 {

    static {
        b.a("47f56a8de0b33d2cce5a0b8e10690ba4");
    }

    /**
     * Each response is flat-mapped on its own, so one failed response ends the stream with an
     * error rather than being skipped.
     */
    public static <T> Observable.Transformer<EPassportApiResponse<T>, EPassportApiResponse<T>> handleResumeResult() {
        return observable -> observable.flatMap(response -> {
                    if (response.isSuccess()) {
                        return createData(response);
                    } else {
                        // The localized data-load error string is passed as the default message
                        // for responses whose status message is absent.
                        ServerException serverException = new ServerException(response.getStatusCode(),
                                response.getStatusMessage(StringUtils.getString(R.string.epassport_error_data_load)));
                        if (response.getData() != null) {
                            // The TokenBaseModel and DataBaseModel checks are independent, so a
                            // payload of both types gets the masked mobile as well as the
                            // verification fields.
                            if (response.getData() instanceof TokenBaseModel) {
                                TokenBaseModel dataInfo = (TokenBaseModel) response.getData();
                                if (dataInfo != null && dataInfo.getBizAcct() != null && !TextUtils.isEmpty(dataInfo.getBizAcct().getMaskMobile())) {
                                    serverException.setMaskMobile(dataInfo.getBizAcct().getMaskMobile());
                                }
                            }
                            if (response.getData() instanceof DataBaseModel) {
                                DataBaseModel baseData = (DataBaseModel) response.getData();
                                if (baseData != null) {
                                    serverException.setExceptionData(baseData);
                                    if (baseData.getNeedVerity() != null) {
                                        // The verify request code is stored both as request code
                                        // and as captcha token. An empty code leaves both unset,
                                        // while verify type and the second-verify flag are still
                                        // copied.
                                        if (!TextUtils.isEmpty(baseData.getNeedVerity().getVerifyRequestCode())) {
                                            serverException.setRequestCode(baseData.getNeedVerity().getVerifyRequestCode());
                                            serverException.setCaptchaToken(baseData.getNeedVerity().getVerifyRequestCode());
                                        }
                                        serverException.setVerifyType(baseData.getNeedVerity().getVerifyType());
                                        serverException.setSecondVerify(baseData.getNeedVerity().isSecondVerify());
                                    } else {
                                        // Request code becomes an empty string when there is no
                                        // NeedVerity, and below when there is no data at all. Data
                                        // of neither model type leaves it untouched.
                                        serverException.setRequestCode("");
                                    }
                                }
                            }
                        } else {
                            serverException.setRequestCode("");
                        }
                        // Emitting an error instead of throwing lets downstream onError handlers
                        // receive the ServerException with all fields set above.
                        return Observable.error(serverException);
                    }
                }
        );
    }

    /**
     * Each subscription gets exactly one item followed by completion. An exception thrown by the
     * subscriber's onNext is routed to its onError instead of escaping.
     */
    private static <T> Observable<T> createData(final T data) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                try {
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Example: a successful response whose NeedChange reports needChangePassword saves the token,
     * shows WeakPasswordFragment and returns false. A null fragment or a finishing activity
     * returns false without showing anything.
     */
    public static boolean filterWeakPassword(IView fragment,
                                          EPassportApiResponse<TokenBaseModel> response,
                                          Action1<TokenBaseModel> onChangePasswordCancel) {
        if (fragment == null || LifecycleUtils.isActivityFinish(fragment.getFragmentActivity())) {
            return false;
        }
        // Only successful responses with non-null data and NeedChange can trigger the dialog; a
        // failed response returns true.
        boolean needChangePassword = response != null && response.isSuccess() && response.getData() != null &&
                response.getData().getNeedChange() != null && response.getData().getNeedChange()
                .isNeedChangePassword();
        if (!needChangePassword) {
            return true;
        }
        fragment.hideLoading();
        // The token is saved before the dialog is attempted, so it stays stored even if the dialog
        // cannot be created or is cancelled.
        StoreDelegate.saveTokenInfo(fragment.getFragmentActivity(), response.getData());
        try {
            DialogFragmentProvider.of(fragment.getFragmentActivity()
                            .getSupportFragmentManager(),
                    WeakPasswordFragment.class,
                    onChangePasswordCancel::call,
                    null);
        } catch (EpassportException e) {
            // A dialog failure is reported the same way as no change being needed.
            return true;
        }
        return false;
    }

    /**
     * Same return contract as filterWeakPassword: a dialog failure is logged and returns true.
     */
    public static boolean filterSensitiveWords(IView fragment,
                                            EPassportApiResponse<TokenBaseModel> response,
                                            Action1<TokenBaseModel> onCancel) {
        if (fragment == null || LifecycleUtils.isActivityFinish(fragment.getFragmentActivity())) {
            return false;
        }
        // Unlike filterWeakPassword, success is not checked here; any response carrying data is
        // inspected.
        if (response == null || response.getData() == null) {
            return true;
        }
        TokenBaseModel dataInfo = response.getData();
        // Any one of the three flags (contact, name or login) is enough to require the dialog.
        boolean needChangeSensitiveWord = dataInfo != null && dataInfo.getNeedChange() != null &&
                (dataInfo.getNeedChange().isNeedChangeContact() || dataInfo.getNeedChange()
                        .isNeedChangeName() || dataInfo.getNeedChange().isNeedChangeLogin());
        if (!needChangeSensitiveWord) {
            return true;
        }
        fragment.hideLoading();
        StoreDelegate.saveTokenInfo(fragment.getFragmentActivity(), dataInfo);

        Bundle bundle = new Bundle();
        // The token model travels to the dialog in the bundle under the key "user", whereas the
        // weak-password dialog gets no bundle.
        bundle.putSerializable("user", dataInfo);
        try {
            DialogFragmentProvider.of(fragment.getFragmentActivity()
                            .getSupportFragmentManager(),
                    SensetiveModifyFragmentV2.class,
                    onCancel::call,
                    bundle);
        } catch (EpassportException e) {
            e.printStackTrace();
            return true;
        }
        // False here means the dialog is showing and the cancel action will be passed the model.
        return false;
    }
}
