/*
 * Keeps the host's required params in a single shared manager and turns them into the SDK's
 * account settings. init copies each host value into a new AccountParams, fills in defaults,
 * passes it to AccountGlobal and sets the theme's part mode. It must run before anything reads
 * AccountGlobal or subscribes to the two observables here. Those observables ask the host for the
 * device fingerprint and uuid only when subscribed, and each emits a single value and then
 * completes.
 */
package com.meituan.epassport.constants;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.theme.ThemeHolder;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;

public class EPassportManager {
    /**
     * Created lazily by getInstance and not replaced afterwards.
     */
    private static EPassportManager instance;
    /**
     * Kept so the observables can query the host later; stays null until init runs.
     */
    private EPassportSDK.IRequiredParams requiredParams;

    static {
        PaladinResources.record("af01ac103ee3c11231ce5abc4b45a835");
    }

    public void init(EPassportSDK.IRequiredParams requiredParams) {
        this.requiredParams = requiredParams;
        AccountParams accountParams = new AccountParams();
        accountParams.setAppKey(requiredParams.getAppKey());
        accountParams.setAppSecret(requiredParams.getAppSecret());
        accountParams.setPlatform("android");
        accountParams.setBgSource(requiredParams.getBgSource());
        accountParams.setAppVersion(requiredParams.getAppVersion());
        accountParams.setPartType(requiredParams.getPartType());
        accountParams.setBizServicePhone(requiredParams.getBizServicePhone());
        accountParams.setSubBrandWaimaiAppKey(requiredParams.getSubBrandWaimaiAppKey());
        accountParams.setSubBrandWaimaiAppSecret(requiredParams.getSubBrandWaimaiAppSecret());
        // A null or empty host value becomes "zh-Hans" for both the language and the inter-code
        // setting, so after init neither setting is empty.
        accountParams.setLanguageEnv(TextUtils.isEmpty(requiredParams.getLanguageEnv()) ? "zh-Hans" : requiredParams.getLanguageEnv());
        accountParams.setInterCodeEnv(TextUtils.isEmpty(requiredParams.getInterCodeEnv()) ? "zh-Hans" : requiredParams.getInterCodeEnv());
        accountParams.setSdkVersion("6.0.5.2.1");
        AccountGlobal.INSTANCE.initAccountParams(accountParams, requiredParams.getLogDebug());
        // Any non-zero part type switches the theme into part mode and zero switches it off, so
        // calling init again resets the mode.
        if (accountParams.getPartType() != 0) {
            ThemeHolder.theme.setPartMode(true);
        } else {
            ThemeHolder.theme.setPartMode(false);
        }
    }

    private EPassportManager() {

    }

    public static EPassportManager getInstance() {
        // The lock is taken only while the instance is still null. The second check stops two
        // threads that both saw null from each building a manager.
        if (instance == null) {
            synchronized (EPassportManager.class) {
                if (instance == null) {
                    instance = new EPassportManager();
                }
            }
        }

        return instance;
    }

    public Observable<String> getFingerPrintObservable() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                emitFingerPrint(subscriber);
            }

            public void emitFingerPrint(Subscriber<? super String> subscriber) {
                // Nothing is emitted to a subscriber that has already unsubscribed. A null
                // fingerprint is sent as "", and an IOException from the host ends the stream with
                // onError instead of a value.
                if (!subscriber.isUnsubscribed()) {
                    try {
                        String fingerPrint = requiredParams.getFingerPrint();
                        subscriber.onNext(fingerPrint == null ? "" : fingerPrint);
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        subscriber.onError(e);
                    }
                }
            }
        });
    }

    public Observable<String> getUuidObservable() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                emitUuid(subscriber);
            }

            // Same contract as the fingerprint stream: skipped when unsubscribed, null becomes "",
            // and an IOException becomes onError.
            public void emitUuid(Subscriber<? super String> subscriber) {
                if (!subscriber.isUnsubscribed()) {
                    try {
                        String uuid = requiredParams.getUUID();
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
