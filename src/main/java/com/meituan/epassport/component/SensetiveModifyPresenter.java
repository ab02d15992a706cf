/*
 * Submits a sensitive-data change and reports the outcome to a view. modify shows progress, sends
 * the given parameters on the io scheduler and handles the reply on the main thread. A result of 1
 * means success; any other result, or an error, goes to onFail with a message. destroy cancels
 * requests still in flight.
 */
package com.meituan.epassport.component;

import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.network.RxTransformer;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.utils.EpassportPrint;
import com.meituan.epassport.utils.StringUtils;

import java.util.HashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SensetiveModifyPresenter implements SensetiveModifyConcat.Presenter {

    static {
        b.a("45f792e0c435d9f598539d9f4b7689a2");
    }

    public static final String TAG = "SenseModify";
    /**
     * Held for the presenter's whole life and never cleared; responses check isAlive before
     * touching it.
     */
    private final SensetiveModifyConcat.View mView;
    private CompositeSubscription mSubscriptions;

    public SensetiveModifyPresenter(SensetiveModifyConcat.View view) {
        this.mView = view;
        this.mSubscriptions = new CompositeSubscription();
    }

    @Override
    public void modify(final HashMap<String, String> params) {
        mView.showProgress();
        Subscription subscription = ApiHelper.getInstance().modifySensetive(params)
                .subscribeOn(Schedulers.io())
                .compose(RxTransformer.<IntResult>handleResumeResult())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BizApiResponse<IntResult>>() {
                               @Override
                               public void call(BizApiResponse<IntResult> intResult) {
                                   if (!mView.isAlive()) {
                                       EpassportPrint.e(TAG, "view has detached");
                                       return;
                                   }
                                   mView.dissProgress();
                                   // Any result other than 1 is a failure and uses the localized
                                   // modify-failed text.
                                   if (intResult.getData().getResult() == 1) {
                                       mView.onSuccess();
                                   } else {
                                       mView.onFail(StringUtils.getString(R.string.epassport_modify_failed));
                                   }

                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Exceptions thrown while updating the view are caught and
                                // printed, so they do not escape the error callback.
                                try {
                                    mView.dissProgress();
                                    String errMsg;
                                    // Server errors carry their own message; other exceptions fall
                                    // back to getMessage, and "has err" is used when both are
                                    // empty.
                                    if (throwable instanceof ServerException) {
                                        errMsg = ((ServerException) throwable).getErrorMsg();
                                    } else {
                                        errMsg = throwable.getMessage();
                                    }
                                    if (TextUtils.isEmpty(errMsg)) {
                                        errMsg = "has err";
                                    }
                                    mView.onFail(errMsg);
                                    EpassportPrint.e(TAG, errMsg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
        mSubscriptions.add(subscription);
    }

    @Override
    public void destroy() {
        // Clear, not unsubscribe, so the composite still accepts subscriptions if modify is called
        // again.
        mSubscriptions.clear();
    }
}
