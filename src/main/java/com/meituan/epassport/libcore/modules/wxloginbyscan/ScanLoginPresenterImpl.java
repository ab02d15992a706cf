/*
 * Runs the credential chain behind WeChat QR-code login and hands the result to the SDK's
 * diff-device OAuth. Construction starts the chain. startLogin requests an access token and
 * exchanges it for an SDK ticket on an IO thread. Then, on the main thread, startAuth signs a
 * fresh nonce and timestamp with that ticket and calls auth with the view as listener. A failure
 * in either request goes to handleError, which reports a general error to the view. The Rx
 * subscription and the IDiffDevOAuth instance are the shared state that stopAuth and onDestroy
 * tear down.
 */
package com.meituan.epassport.libcore.modules.wxloginbyscan;

import com.meituan.android.common.statistics.utils.SHA1;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.libcore.modules.model.ScanSdkTicketBean;
import com.meituan.epassport.libcore.modules.model.ScanTokenBean;
import com.meituan.epassport.libcore.network.ConvertFactory;
import com.meituan.epassport.libcore.network.NetworkHelper;
import com.meituan.epassport.libcore.network.retrofit.IWXScanLoginApi;
import com.meituan.epassport.libcore.utils.WeixinConfig;
import com.meituan.epassport.utils.LifecycleUtils;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

import java.util.UUID;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ScanLoginPresenterImpl implements ScanLoginPresenter {

    private ScanLoginView loginView;
    private IWXScanLoginApi wxScanApi;
    private IDiffDevOAuth diffDevOAuth;
    private Subscription subscription;

    static {
        PaladinResources.register("d91a670dcd182e2b17d00658eee95902");
    }

    public ScanLoginPresenterImpl(ScanLoginView loginView) {
        // A null view is rejected up front because every later step calls back into it.
        if (loginView == null) {
            throw new NullPointerException("IEPassportLoginView is null");
        }
        this.loginView = loginView;
        // Because login starts here, simply constructing the presenter fires network requests.
        startLogin();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Cancels a token or ticket request still in flight so its callbacks never reach a
        // destroyed view.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Nulling both fields makes a second onDestroy call a no-op.
        if (diffDevOAuth != null) {
            diffDevOAuth.stopAuth();
            diffDevOAuth.removeAllListeners();
            diffDevOAuth = null;
        }
    }

    public void startLogin() {
        // Does nothing if the hosting activity is already finishing.
        if (loginView == null || LifecycleUtils.isActivityFinish(loginView.getFragmentActivity())) {
            return;
        }
        loginView.showLoading();
        final String appId = WeixinConfig.getWeixinKey(loginView.getFragmentActivity().getApplicationContext());
        final String secret = WeixinConfig.getWeixinSecret(loginView.getFragmentActivity().getApplicationContext());
        // A separate Retrofit instance aimed at the WeChat API. It shares the singleton call
        // factory, so the NV flag last set by EPassportApiClient.prepareApi also governs these
        // requests.
        wxScanApi = new Retrofit.Builder()
                .baseUrl("https://api.weixin.qq.com/cgi-bin/")
                .callFactory(NetworkHelper.getCallFactory())
                .addConverterFactory(ConvertFactory.INSTANCE.getGsonConvertFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(IWXScanLoginApi.class);
        // Two dependent requests: the access token from the first is the input to the ticket
        // request, and only the ticket reaches startAuth.
        subscription = wxScanApi.getWXScanCodeToken("client_credential", appId, secret)
                .flatMap(new Func1<ScanTokenBean, Observable<ScanSdkTicketBean>>() {
                    @Override
                    public Observable<ScanSdkTicketBean> call(ScanTokenBean scanTokenBean) {
                        return wxScanApi.getWXScanSdkTicket(scanTokenBean.getAccess_token(), "2");
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Action1<ScanSdkTicketBean>() {
            @Override
            public void call(ScanSdkTicketBean scanSdkTicketBean) {
                startAuth(appId, scanSdkTicketBean);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    final void startAuth(String appId, ScanSdkTicketBean scanSdkTicketBean) {
        String sdk_ticket = scanSdkTicketBean.getTicket();
        // The nonce is the first 16 hex characters of a random UUID with its dashes removed; the
        // timestamp is in milliseconds.
        String nonceStr = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The fields are joined in this fixed order, for example
        // appid=wxA&noncestr=0123456789abcdef&sdk_ticket=T&timestamp=1000, and the SHA-1 digest of
        // that string becomes the signature.
        final String signature = SHA1.SHA1Digest("appid=" + appId +
                "&noncestr=" + nonceStr + "&sdk_ticket=" + sdk_ticket +
                "&timestamp=" + timestamp);

        diffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        // Passing loginView as the listener routes onAuthGotQrcode, onQrcodeScanned and
        // onAuthFinish to the activity; each call replaces the stored instance.
        diffDevOAuth.auth(appId, "snsapi_userinfo", nonceStr, timestamp, signature, loginView);
    }

    private void handleError(Throwable throwable) {
        // The throwable itself is dropped; the view only learns of a general error with a null
        // auth code, which closes the screen.
        loginView.hideLoading();
        loginView.onAuthFinish(OAuthErrCode.WechatAuth_Err_NormalErr, null);
    }

    @Override
    public void stopAuth() {
        // Unlike onDestroy, this keeps the reference; onDestroy clears it later.
        if (diffDevOAuth != null) {
            diffDevOAuth.stopAuth();
            diffDevOAuth.removeAllListeners();
        }
    }
}
