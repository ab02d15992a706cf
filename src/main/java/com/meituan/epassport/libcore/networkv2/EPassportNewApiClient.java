/*
 * Lazily builds one Retrofit proxy for EPassportNewApi. It uses Gson conversion, an RxJava adapter
 * that runs calls on Schedulers.io, and AuthInterceptor plus EPassportEnvInterceptor.
 * enableChannel and disableChannel flip an atomic flag that getApi reads on every call. From that
 * flag and NVGlobal initialization, getApi sets whether the call factory from NetworkHelper uses
 * the NV channel before handing out the proxy. Callers must therefore go through getApi rather
 * than the field.
 */
package com.meituan.epassport.libcore.networkv2;

import com.meituan.epassport.libcore.modules.model.ThirdBindInfo;
import com.meituan.epassport.libcore.network.ConvertFactory;
import com.meituan.epassport.libcore.network.NetworkHelper;
import com.meituan.epassport.libcore.network.interceptor.EPassportEnvInterceptor;
import com.meituan.epassport.libcore.networkv2.interceptor.AuthInterceptor;
import com.meituan.epassport.libcore.networkv2.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.libcore.networkv2.retrofit.EPassportNewApi;
import com.meituan.epassport.utils.ObservableUtil;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Singleton that forwards every EPassportNewApi call to one Retrofit proxy. Each call picks the
 * network channel in getApi and is then wrapped with ObservableUtil.asyncAppendParams.
 */
public class EPassportNewApiClient implements EPassportNewApi {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built client to
     * other threads.
     */
    private static volatile EPassportNewApiClient instance;

    /**
     * An AtomicBoolean starts false, so the channel is enabled until disableChannel is called.
     */
    private AtomicBoolean disabled = new AtomicBoolean();

    /**
     * Assigned once in the constructor. Retrofit.create produces the proxy that every override
     * delegates to.
     */
    private EPassportNewApi api;

    static {
        com.meituan.android.paladin.b.a("fd09ce3e7085635905ab4aac4d130012");
    }

    private EPassportNewApiClient() {
        api = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .callFactory(NetworkHelper.getCallFactory())
                .addConverterFactory(ConvertFactory.INSTANCE.getGsonConvertFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addInterceptor(new AuthInterceptor())
                .addInterceptor(new EPassportEnvInterceptor())
                .build()
                .create(EPassportNewApi.class);
    }

    public void enableChannel() {
        // compareAndSet does nothing when the flag is already in the target state, so repeated
        // calls are harmless.
        disabled.compareAndSet(true, false);
    }

    public void disableChannel() {
        disabled.compareAndSet(false, true);
    }

    public static EPassportNewApiClient getInstance() {
        if (instance == null) {
            synchronized (EPassportNewApiClient.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a client.
                if (instance == null) {
                    instance = new EPassportNewApiClient();
                }
            }
        }
        return instance;
    }

    private EPassportNewApi getApi() {
        if (api == null) {
            throw new NullPointerException("EPassportApi is null");
        }
        // The result is re-evaluated on each API method call, so a toggle applies from the next
        // call on. NV stays off while NVGlobal is uninitialized, even with the channel enabled.
        NetworkHelper.getCallFactory().setNvEnabled(!disabled.get() && com.dianping.nvnetwork.NVGlobal.isInit());
        return api;
    }

    /**
     * Every override follows one pattern: go through getApi so the channel flag applies, then wrap
     * the result with ObservableUtil.asyncAppendParams.
     */
    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> accountLogin(Map<String, String> options) {
        return ObservableUtil.asyncAppendParams(getApi().accountLogin(options));
    }

    @Override
    public Observable<EPassportApiResponse<MobileSwitchResponse>> mobileLogin(Map<String, String> options) {
        // The MobileSwitchResponse payload is the type
        // ApiResponseHelper.handleMobileSwitchResponse expects.
        return ObservableUtil.asyncAppendParams(getApi().mobileLogin(options));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> mobileBind(Map<String, String> options) {
        return ObservableUtil.asyncAppendParams(getApi().mobileBind(options));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendBindSmsCode(Map<String, String> options) {
        return ObservableUtil.asyncAppendParams(getApi().sendBindSmsCode(options));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendLoginSmsCode(Map<String, String> options) {
        return ObservableUtil.asyncAppendParams(getApi().sendLoginSmsCode(options));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendLoginVoiceCode(Map<String, String> options) {
        return ObservableUtil.asyncAppendParams(getApi().sendLoginVoiceCode(options));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendSignUpSmsCode(Map<String, String> options) {
        return ObservableUtil.asyncAppendParams(getApi().sendSignUpSmsCode(options));
    }

    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> accountSignUp(Map<String, String> options) {
        return ObservableUtil.asyncAppendParams(getApi().accountSignUp(options));
    }

    @Override
    public Observable<EPassportApiResponse<ThirdBindInfo>> getBindInfo(Map<String, String> options) {
        return ObservableUtil.asyncAppendParams(getApi().getBindInfo(options));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> modifyName(Map<String, String> options) {
        return ObservableUtil.asyncAppendParams(getApi().modifyName(options));
    }
}
