/*
 * Holds one process-wide instance that takes the host app's required-parameter provider. It copies
 * the provider's values into an AccountParams handed to AccountGlobal and sets the theme's tenant
 * flag. Later it wraps the provider's fingerprint and UUID getters as Rx observables.
 * setParamInterface must run before either observable is subscribed, since both read the stored
 * provider without a null check.
 */
package com.meituan.epassport.constants;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.theme.BizThemeManager;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;

/**
 * 异步获取相关参数
 */
public class AsyncFetchParam {

    /**
     * Created lazily by getInstance; the second null check inside the lock stops two racing
     * threads from each building an instance.
     */
    private static AsyncFetchParam mInstance;
    private EPassportSDK.IRequiredParams mParamInterface;

    static {
        b.a("af01ac103ee3c11231ce5abc4b45a835");
    }

    public EPassportSDK.IRequiredParams getParamInterface() {
        return mParamInterface;
    }

    /**
     * 设置必要的参数
     */
    public void setParamInterface(EPassportSDK.IRequiredParams paramInterface) {
        // The provider is stored before the copy below, so a null argument is stored and then
        // fails at the first getter call.
        this.mParamInterface = paramInterface;
        AccountParams initParams = new AccountParams();
        initParams.setAppKey(paramInterface.getAppKey());
        initParams.setAppSecret(paramInterface.getAppSecret());
        initParams.setPlatform("android");
        initParams.setBgSource(paramInterface.getBgSource());
        initParams.setAppVersion(paramInterface.getAppVersion());
        initParams.setPartType(paramInterface.getPartType());
        initParams.setBizServicePhone(paramInterface.getBizServicePhone());
        initParams.setSubBrandWaimaiAppKey(paramInterface.getSubBrandWaimaiAppKey());
        initParams.setSubBrandWaimaiAppSecret(paramInterface.getSubBrandWaimaiAppSecret());
        // Empty or null language settings fall back to "zh-Hans". BizConstants.getLocalDefaultCode
        // later prefers the inter-code value, then this one, when choosing the default dialing
        // code.
        String languageEnv = TextUtils.isEmpty(paramInterface.getLanguageEnv()) ? "zh-Hans" : paramInterface.getLanguageEnv();
        initParams.setLanguageEnv(languageEnv);
        initParams.setInterCodeEnv(TextUtils.isEmpty(paramInterface.getInterCodeEnv()) ? "zh-Hans" : paramInterface.getInterCodeEnv());
        initParams.setSdkVersion("6.0.3.8");
        AccountGlobal.INSTANCE.initAccountParams(initParams, paramInterface.getLogDebug());
        // Any non-zero part type, negative ones included, turns tenant display on; only 0 turns it
        // off.
        if (initParams.getPartType() != 0) {
            BizThemeManager.THEME.setShowTenant(true);
        } else {
            BizThemeManager.THEME.setShowTenant(false);
        }
    }

    private AsyncFetchParam() {

    }

    /**
     * 获取该类对象，后续调用方法
     */
    public static AsyncFetchParam getInstance() {
        if (mInstance == null) {
            synchronized (AsyncFetchParam.class) {
                if (mInstance == null) {
                    mInstance = new AsyncFetchParam();
                }
            }
        }
        return mInstance;
    }

    /**
     * 异步获取设备指纹
     */
    public Observable<String> fingerPrintRequestObservable() {
        // Nothing runs until a subscriber arrives, and the getter is called again on every
        // subscription. A null result is emitted as an empty string, and an IOException goes to
        // onError instead of onNext.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    try {
                        String fingerPrint = mParamInterface.getFingerPrint();
                        subscriber.onNext(fingerPrint == null ? "" : fingerPrint);
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    /**
     * 异步获取UUID
     */
    public Observable<String> uuidRequestObservable() {
        // Same pattern as the fingerprint observable, applied to the UUID getter.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    try {
                        String uuid = mParamInterface.getUUID();
                        subscriber.onNext(uuid == null ? "" : uuid);
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }
}
