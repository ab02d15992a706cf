/*
 * Presenter that loads and edits a sub-account for its view. Each edit method builds a parameter
 * map holding the id and the current login token from EPassportSDK, then adds the fields to
 * change. It passes the map to modifySubAccount(Map), which shows loading, runs the request on the
 * io scheduler and reports on the main thread. Failures go through
 * ErrorTransform.onErrorYodaVerification, which receives the original params and a callback into
 * modifySubAccount(Map). All requests share one CompositeSubscription, which is cleared in
 * onDestroy.
 */
package com.meituan.epassport.libcore.modules.modifysubaccount;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.libcore.modules.base.ErrorTransform;
import com.meituan.epassport.libcore.network.ApiHelper;
import com.meituan.epassport.network.RxTransformer;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportModifySubAccountPresenter implements IEPassportModifySubAccountPresenter {
    static {
        b.a("4748920fdd16cf24f9f667da88936a8d");
    }
    private CompositeSubscription mSubscription = new CompositeSubscription();
    private ModifySubAccountView mModifySubAccountView;

    public EPassportModifySubAccountPresenter(ModifySubAccountView modifySubAccountView) {
        mModifySubAccountView = modifySubAccountView;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onDestroy() {
        mSubscription.unsubscribe();
    }

    /**
     * Queries with an explicit token; the one-argument overload supplies the SDK's current token
     * for the view's activity.
     */
    public void querySubAccountInfo(String token, String id) {

        mModifySubAccountView.showLoading();
        // Loading is shown before subscribing and hidden in both callbacks, so it clears on
        // success and on failure alike.
        mSubscription.add(ApiHelper.getInstance()
                .querySubAccInfo(token, id)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subAccountBeanBizApiResponse -> {
                            mModifySubAccountView.hideLoading();
                            // Only the response's data payload is handed to the view.
                            mModifySubAccountView.onQuerySubAccInfoSuccess(subAccountBeanBizApiResponse.getData());
                        },
                        e -> {
                            mModifySubAccountView.hideLoading();
                            mModifySubAccountView.onQuerySubAccInfoFailed(e);
                        }));
    }

    @Override
    public void querySubAccountInfo(String id) {
        // The token is looked up from the view's activity on each call rather than stored.
        querySubAccountInfo(EPassportSDK.getInstance().getToken(mModifySubAccountView.getFragmentActivity()),
                id);
    }

    @Override
    public void modifySubAccountName(String id, String name) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // Only the field being changed is added; the others are left out of the map.
        params.put("login_token", EPassportSDK.getInstance().getToken(mModifySubAccountView.getFragmentActivity()));
        params.put("name", name);
        modifySubAccount(params);
    }

    @Override
    public void modifySubAccountPassword(String id,
                                         String password) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("login_token", EPassportSDK.getInstance().getToken(mModifySubAccountView.getFragmentActivity()));
        params.put("password", password);
        modifySubAccount(params);
    }

    @Override
    public void modifySubAccountPhone(String id,
                                      int interCode,
                                      String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("login_token", EPassportSDK.getInstance().getToken(mModifySubAccountView.getFragmentActivity()));
        // interCode is sent as its decimal string.
        params.put("interCode", String.valueOf(interCode));
        params.put("mobile", phone);
        modifySubAccount(params);
    }

    /**
     * Sends only the fields given: a null or empty name or password is left out. The phone pair is
     * sent only when interCode is nonzero and phone is nonempty; for example, interCode 0 with a
     * phone set drops both.
     */
    @Override
    public void modifySubAccount(String id,
                                 String name,
                                 String password,
                                 int interCode,
                                 String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("login_token", EPassportSDK.getInstance().getToken(mModifySubAccountView.getFragmentActivity()));
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        // interCode and mobile are sent together or not at all.
        if (interCode != 0 && !TextUtils.isEmpty(phone)) {
            params.put("interCode", String.valueOf(interCode));
            params.put("mobile", phone);
        }

        modifySubAccount(params);
    }

    /**
     * Same as the five-argument form, plus userName sent under the key login when it is nonempty.
     */
    @Override
    public void modifySubAccount(String id,
                                 String userName,
                                 String name,
                                 String password,
                                 int interCode,
                                 String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("login_token", EPassportSDK.getInstance().getToken(mModifySubAccountView.getFragmentActivity()));
        if (!TextUtils.isEmpty(userName)) {
            params.put("login", userName);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        if (interCode != 0 && !TextUtils.isEmpty(phone)) {
            params.put("interCode", String.valueOf(interCode));
            params.put("mobile", phone);
        }

        modifySubAccount(params);
    }

    /**
     * Every edit method ends here; loading is shown once per attempt, so a retry through
     * verification shows it again.
     */
    final void modifySubAccount(Map<String, String> params) {
        mModifySubAccountView.showLoading();
        mSubscription.add(ApiHelper.getInstance()
                .modifySub(params)
                .compose(RxTransformer.handleResumeResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> {
                    mModifySubAccountView.hideLoading();
                    // retry with the verified parameters once the security check passes
                    return ErrorTransform.onErrorYodaVerification(mModifySubAccountView.getFragmentActivity(), throwable, params,
                            securityParams -> modifySubAccount(securityParams));
                })
                .subscribe(baseResponseBizApiResponse -> {
                            mModifySubAccountView.hideLoading();
                            mModifySubAccountView.onModifySubAccSuccess();
                        },
                        e -> {
                            mModifySubAccountView.hideLoading();
                            mModifySubAccountView.onModifySubAccFailed(e);
                        }));
    }
}
