/*
 * Provides one shared Retrofit-backed implementation of EPassportNewApi for account login,
 * sign-up, SMS and voice codes, mobile binding, name change and bind-info requests. The private
 * constructor builds the Retrofit proxy once, and getInstance hands out that single instance.
 * Every endpoint method goes through getApi, which first sets on the shared CallFactory whether to
 * use NV network, based on disableShark and NVGlobal. It then wraps the proxy's Observable with
 * ObservableUtil.asyncAppendParams before returning it.
 */
package com.meituan.epassport.libcore.networkv2;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.paladin.b;
import com.meituan.epassport.libcore.modules.model.ThirdBindInfo;
import com.meituan.epassport.libcore.network.CallFactory;
import com.meituan.epassport.libcore.network.ConvertFactory;
import com.meituan.epassport.libcore.network.interceptor.EPassportEnvInterceptor;
import com.meituan.epassport.libcore.networkv2.interceptor.EPassportParamsInterceptor;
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

public class ApiService implements EPassportNewApi {
    /**
     * Volatile is required by the double-checked locking in getInstance, so a thread never reads a
     * reference to a partly constructed instance.
     */
    private static volatile ApiService INSTANCE;
    private EPassportNewApi api;
    /**
     * Starts false, so until it is set the NV network choice in getApi depends only on
     * NVGlobal.isInit().
     */
    private AtomicBoolean disableShark = new AtomicBoolean();

    static {
        b.a("fd09ce3e7085635905ab4aac4d130012");
    }

    private ApiService() {
        // The params interceptor is added before the env interceptor, and the RxJava adapter
        // subscribes each call on the io scheduler, so results arrive on an io thread unless the
        // caller observes elsewhere.
        this.api = new Retrofit.Builder()
                .baseUrl("https://epassport.meituan.com")
                .callFactory(CallFactory.getInstance())
                .addConverterFactory(ConvertFactory.INSTANCE.getGsonConvertFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addInterceptor(new EPassportParamsInterceptor())
                .addInterceptor(new EPassportEnvInterceptor())
                .build()
                .create(EPassportNewApi.class);

    }

    public static ApiService getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer check from each building a Retrofit proxy.
        if (INSTANCE == null) {
            synchronized (ApiService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApiService();
                }
            }
        }
        return INSTANCE;
    }

    private EPassportNewApi getApi() {
        if(api == null){
            throw new NullPointerException("EPassportApi is null");
        }
        // Recomputed on every request because CallFactory is a shared singleton and NVGlobal may
        // become initialised after this service was built: a request made before that passes
        // false, later ones pass true.
        CallFactory.getInstance().setUseNVNetwork(!disableShark.get() && NVGlobal.isInit());
        return api;
    }

    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> accountLogin(Map<String, String> queries) {
        // Each endpoint follows this form: the query map goes unchanged to the Retrofit proxy, and
        // the resulting Observable is wrapped by asyncAppendParams.
        return ObservableUtil.asyncAppendParams(getApi().accountLogin(queries));
    }

    @Override
    public Observable<EPassportApiResponse<MobileSwitchResponse>> mobileLogin(Map<String, String> queries) {
        return ObservableUtil.asyncAppendParams(getApi().mobileLogin(queries));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> mobileBind(Map<String, String> queries) {
        return ObservableUtil.asyncAppendParams(getApi().mobileBind(queries));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendBindSmsCode(Map<String, String> queries) {
        return ObservableUtil.asyncAppendParams(getApi().sendBindSmsCode(queries));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendLoginSmsCode(Map<String, String> queries) {
        return ObservableUtil.asyncAppendParams(getApi().sendLoginSmsCode(queries));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendLoginVoiceCode(Map<String, String> queries) {
        return ObservableUtil.asyncAppendParams(getApi().sendLoginVoiceCode(queries));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendSignUpSmsCode(Map<String, String> queries) {
        return ObservableUtil.asyncAppendParams(getApi().sendSignUpSmsCode(queries));
    }

    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> accountSignUp(Map<String, String> queries) {
        return ObservableUtil.asyncAppendParams(getApi().accountSignUp(queries));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> modifyName(Map<String, String> queries) {
        return ObservableUtil.asyncAppendParams(getApi().modifyName(queries));
    }

    @Override
    public Observable<EPassportApiResponse<ThirdBindInfo>> getBindInfo(Map<String, String> queries) {
        // Same delegation as the other endpoints; only the payload type differs, here
        // ThirdBindInfo instead of a token or normal response.
        return ObservableUtil.asyncAppendParams(getApi().getBindInfo(queries));
    }
}
