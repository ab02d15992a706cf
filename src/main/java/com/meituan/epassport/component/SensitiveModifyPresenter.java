/*
 * Sends the request that modifies sensitive data and reports the outcome to a
 * SensitiveModifyContract.ModifyView. modifySensitive shows progress, runs the call on the io
 * scheduler and delivers the result on the main thread. The result is then mapped to onSuccess or
 * onFail. Subscriptions are collected so unsubscribe can cancel any pending request.
 */
package com.meituan.epassport.component;

import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.StringUtils;

import java.util.HashMap;

public class SensitiveModifyPresenter {

    static {
        PaladinResources.register("45f792e0c435d9f598539d9f4b7689a2");
    }

    private final SensitiveModifyContract.ModifyView view;
    /**
     * Holds every request started by modifySensitive until unsubscribe clears it.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;

    public SensitiveModifyPresenter(SensitiveModifyContract.ModifyView view) {
        this.view = view;
        subscriptions = new rx.subscriptions.CompositeSubscription();
    }

    /**
     * The params map is handed to the API client exactly as given. Progress is shown synchronously
     * before the request starts, and each branch below hides it again.
     */
    public void modifySensitive(HashMap<String, String> params) {
        view.showProgress();
        rx.Subscription subscription = EPassportApiClient.getInstance().modifySensetive(params)
                .subscribeOn(rx.schedulers.Schedulers.io()).compose(ApiResponseTransformers.<IntResult>passThroughTransformer())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BizApiResponse<IntResult>>() {
                    @Override
                    public void call(BizApiResponse<IntResult> intResultBizApiResponse) {
                        handleSuccess(intResultBizApiResponse);
                    }

                    public void handleSuccess(BizApiResponse<IntResult> response) {
                        // A view that is no longer alive gets nothing, not even dissProgress. The
                        // event is only logged.
                        if (!view.isAlive()) {
                            EpassportPrint.i("SenseModify", "view has detached");
                            return;
                        }
                        view.dissProgress();
                        // A result of 1 means success. Any other value shows the generic
                        // modify-failed string instead of a message from the server.
                        if (response.getData().getResult() == 1) {
                            view.onSuccess();
                        } else {
                            view.onFail(StringUtils.getString(R.string.epassport_modify_failed));
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        // Any exception thrown while updating the view is caught and its stack
                        // trace printed, so a failure here never escapes the error callback.
                        try {
                            view.dissProgress();
                            String errorMsg;
                            // Server errors carry their own message, and other throwables fall
                            // back to getMessage. A null or empty message becomes the fixed text
                            // "has err".
                            if (throwable instanceof ServerException) {
                                errorMsg = ((ServerException) throwable).getErrorMsg();
                            } else {
                                errorMsg = throwable.getMessage();
                            }
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = "has err";
                            }
                            view.onFail(errorMsg);
                            EpassportPrint.i("SenseModify", errorMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * clear() unsubscribes pending requests but keeps the composite reusable, so modifySensitive
     * can still be called afterwards.
     */
    public void unsubscribe() {
        subscriptions.clear();
    }
}
