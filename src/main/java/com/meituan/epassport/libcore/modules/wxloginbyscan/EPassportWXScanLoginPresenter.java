/*
 * Sets up WeChat scan-to-login. The constructor calls getWXAccessToken, which reads the app key
 * and secret from the manifest and fetches an access_token from the WeChat cgi-bin API. It
 * exchanges that token for an sdk_ticket, signs a fresh nonce and timestamp with SHA-1, and starts
 * an IDiffDevOAuth session. The view is that session's listener, so QR-code and auth results go
 * straight to it. onDestroy releases the request and the session, while stopAuth halts the session
 * but keeps the reference.
 */
package com.meituan.epassport.libcore.modules.wxloginbyscan;

import com.meituan.android.common.statistics.utils.SHA1;
import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.modules.model.ScanSdkTicketBean;
import com.meituan.epassport.libcore.modules.model.ScanTokenBean;
import com.meituan.epassport.libcore.network.CallFactory;
import com.meituan.epassport.libcore.network.ConvertFactory;
import com.meituan.epassport.libcore.network.retrofit.IWXScanLoginApi;
import com.meituan.epassport.libcore.utils.EPManifestUtil;
import com.meituan.epassport.utils.LifecycleUtils;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;

import java.util.UUID;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 微信扫码登录 Presenter 实现.
 */

public class EPassportWXScanLoginPresenter implements IEPassportWXScanLoginPresenter {

    /**
     * Non-null once the constructor returns; the success and error callbacks use it without a null
     * check.
     */
    private IEPassportWXScanLoginView scanLoginView;

    /**
     * Null until the sdk_ticket arrives, and again after onDestroy; stopAuth leaves it set.
     */
    private IDiffDevOAuth oAuth;
    /**
     * Rebuilt on each getWXAccessToken call; the flatMap step reads this field when the token
     * response arrives.
     */
    private IWXScanLoginApi loginApi;
    /**
     * Holds the most recent request only; getWXAccessToken assigns it without unsubscribing a
     * previous value.
     */
    private Subscription subscription;

    static {
        b.a("d91a670dcd182e2b17d00658eee95902");
    }

    /**
     * Fails fast on a null view, then starts the token request at once, so the view must already
     * return its FragmentActivity when this presenter is created.
     */
    public EPassportWXScanLoginPresenter(IEPassportWXScanLoginView scanLoginView) {
        if (scanLoginView == null) {
            throw new NullPointerException("IEPassportLoginView is null");
        }

        this.scanLoginView = scanLoginView;
        getWXAccessToken();
    }

    @Override
    public void onDestroy() {
        // Unsubscribing first keeps the main-thread callbacks from reaching a view that is going
        // away; nulling both fields turns a repeated onDestroy or a later stopAuth into a no-op.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (oAuth != null) {
            oAuth.stopAuth();
            oAuth.removeAllListeners();
            oAuth = null;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void getWXAccessToken() {

        // Returns before showing loading when there is no view or its activity is finishing, so no
        // request or session is created.
        if (scanLoginView == null || LifecycleUtils.isActivityFinish(scanLoginView.getFragmentActivity())) {
            return;
        }

        // Only the error path calls hideLoading; on success this method leaves the loading state
        // as it is.
        scanLoginView.showLoading();

        final String appKey = EPManifestUtil.getWeiXinAppKey(scanLoginView.getFragmentActivity().getApplicationContext());

        final String appSecret = EPManifestUtil.getWeiXinAppSecret(scanLoginView.getFragmentActivity().getApplicationContext());

        // A separate client for the WeChat host: it shares the CallFactory singleton that
        // ApiHelper configures, but adds neither ParamsInterceptor nor EPassportEnvInterceptor.
        loginApi = new Retrofit.Builder()
                .baseUrl("https://api.weixin.qq.com/cgi-bin/")
                .callFactory(CallFactory.getInstance())
                .addConverterFactory(ConvertFactory.INSTANCE.getGsonConvertFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(IWXScanLoginApi.class);

        // 先取 access_token，再用它换 sdk_ticket
        subscription = loginApi.getWXScanCodeToken("client_credential", appKey, appSecret)
                .flatMap(new Func1<ScanTokenBean, Observable<ScanSdkTicketBean>>() {
                    @Override
                    public Observable<ScanSdkTicketBean> call(ScanTokenBean scanTokenBean) {
                        // Runs only after the token response is emitted; a failure in either
                        // request skips the success lambda and goes to the error handler.
                        return loginApi.getWXScanSdkTicket(scanTokenBean.getAccess_token(), "2");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                            // Runs on the main thread because of observeOn. A hyphen-free UUID is
                            // 32 hex characters and the first 16 are kept, e.g.
                            // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3.
                            final String nonceStr = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                            final String timeStamp = String.valueOf(System.currentTimeMillis());
                            final String ticket = result.getTicket();

                            // Keys are in alphabetical order, joined by '&'; the nonce, timestamp
                            // and ticket signed here are the exact values handed to auth, so
                            // changing one side alone breaks the match.
                            final String signature = SHA1.SHA1Digest(
                                    "appid=" + appKey +
                                            "&noncestr=" + nonceStr +
                                            "&sdk_ticket=" + ticket +
                                            "&timestamp=" + timeStamp);

                            // A new session is obtained for every ticket; an earlier oAuth
                            // reference is replaced without stopAuth being called on it.
                            oAuth = DiffDevOAuthFactory.getDiffDevOAuth();
                            oAuth.auth(appKey,
                                    "snsapi_userinfo",
                                    nonceStr, timeStamp,
                                    signature,
                                    scanLoginView);
                        },
                        throwable -> {
                            scanLoginView.hideLoading();
                            scanLoginView.getWXCodeFail();
                        });
    }

    @Override
    public void stopAuth() {
        // Unlike onDestroy, this keeps oAuth set.
        if (oAuth != null) {
            oAuth.stopAuth();
            oAuth.removeAllListeners();
        }
    }

}
