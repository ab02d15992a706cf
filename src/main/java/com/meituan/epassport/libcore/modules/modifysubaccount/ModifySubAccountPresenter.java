/*
 * Runs the network calls for the sub-account edit screen and reports back to its view. Each
 * request shows loading, runs on the io scheduler and delivers on the main thread. It then hides
 * loading and calls the matching success or failure method on the view. All subscriptions go into
 * one CompositeSubscription, so onDestroy cancels them together.
 */
package com.meituan.epassport.libcore.modules.modifysubaccount;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.libcore.modules.base.ErrorTransformer;
import com.meituan.epassport.libcore.network.EPassportApiClient;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.network.ApiResponseTransformers;
import com.meituan.epassport.network.model.BizApiResponse;

import java.util.HashMap;
import java.util.Map;

public class ModifySubAccountPresenter implements ModifySubAccountLifecycle {

    private ModifySubAccountView view;
    /**
     * After onDestroy unsubscribes this set, RxJava unsubscribes any subscription added later
     * straight away.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    static {
        PaladinResources.register("4748920fdd16cf24f9f667da88936a8d");
    }

    public ModifySubAccountPresenter(ModifySubAccountView modifySubAccountView) {
        this.view = modifySubAccountView;
    }

    /**
     * The second argument is the key the account is looked up by; querySubAccInfoById passes the
     * sub-account id here.
     */
    public void querySubAccInfo2(String loginToken, String operatingAcctLogin) {
        this.view.showLoading();
        subscriptions.add(EPassportApiClient.getInstance().querySubAccInfo(loginToken, operatingAcctLogin)
                .compose(ApiResponseTransformers.passThroughTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(bizApiResponse -> onQuerySuccess(bizApiResponse), throwable -> onQueryError(throwable)));
    }

    private void onQuerySuccess(BizApiResponse bizApiResponse) {
        this.view.hideLoading();
        this.view.onQuerySubAccInfoSuccess((SubAccountBean.BizAcctInfoTOBean) bizApiResponse.getData());
    }

    private void onQueryError(Throwable e) {
        this.view.hideLoading();
        this.view.onQuerySubAccInfoFailed(e);
    }

    public void querySubAccInfoById(String id) {
        querySubAccInfo2(EPassportSDK.getInstance().getToken(view.getFragmentActivity()), id);
    }

    /**
     * Builds the request map. id and login_token are always sent, and name and password only when
     * non-empty. interCode and mobile are sent only together, when the code is non-zero and the
     * mobile is non-empty. Example: name "A", password "", interCode 86 and a mobile give id,
     * login_token, name, interCode and mobile.
     */
    public void modifySubAccount(String id, String name, String password, int interCode, String mobile) {

        Map<String, String> paramMap = new HashMap<>();

        paramMap.put("id", id);
        paramMap.put("login_token", EPassportSDK.getInstance().getToken(view.getFragmentActivity()));
        if (!TextUtils.isEmpty(name)) {
            paramMap.put("name", name);
        }
        if (!TextUtils.isEmpty(password)) {
            paramMap.put("password", password);
        }

        if (interCode != 0 && !TextUtils.isEmpty(mobile)) {
            paramMap.put("interCode", String.valueOf(interCode));
            paramMap.put("mobile", mobile);
        }

        submitModify(paramMap);
    }

    private void submitModify(Map<String, String> paramMap) {
        this.view.showLoading();
        subscriptions.add(EPassportApiClient.getInstance().modifySub(paramMap).compose(ApiResponseTransformers.passThroughTransformer())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorResumeNext((error) -> handleModifyError(paramMap, error))
                .subscribe(bizApiResponse -> onModifySuccess(bizApiResponse), throwable -> onModifyError(throwable)));
    }

    /**
     * Runs on the main thread because onErrorResumeNext sits after observeOn. It hands the error,
     * the same parameters and a resubmit callback to ErrorTransformer. The callback reruns
     * submitModify with the map, which shows loading again and adds a new subscription.
     */
    private <T> rx.Observable<BizApiResponse<T>> handleModifyError(Map paramMap, Throwable error) {
        this.view.hideLoading();
        return ErrorTransformer.transformError(view.getFragmentActivity(), error, paramMap, map -> submitModify((Map) map));
    }

    private void onModifySuccess(BizApiResponse bizApiResponse) {
        this.view.hideLoading();
        this.view.onModifySubAccSuccess();
    }

    private void onModifyError(Throwable e) {
        this.view.hideLoading();
        this.view.onModifySubAccFailed(e);

    }

    @Override
    public void onDestroy() {
        subscriptions.unsubscribe();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }
}
