/*
 * Runs prefetch requests and hands their results to later receivers through PrefetchRepository.
 * prefetch cancels any in-flight request with the same key, resets the repository entry to
 * FETCHING, and subscribes to a one-shot stream. That stream's item is either a JSON response or
 * an Error, stored with the config's cache time. receive later consumes a cached result, parks the
 * callback while fetching, or reports NO_PREFETCH.
 */
package com.dianping.prefetch;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.mrn.module.utils.MRNModuleCallback;
import com.meituan.android.mrn.network.MRNMapiRequestModuleImpl;
import com.meituan.android.paladin.b;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public final class PrefetchManager {
    static {
        b.a("ad2f4492d4e91075cc479c19cceb214b");
    }

    private static PrefetchManager sInstance;
    private Context mContext;
    /**
     * Static map from request key to its live subscription, so a repeated prefetch can cancel the
     * earlier one; entries are removed on completion.
     */
    private static Map<String, Subscription> fetchSubscriptions = new ConcurrentHashMap<>();

    /**
     * The first call fixes the context; later calls return the same instance whatever context they
     * pass.
     */
    public static synchronized PrefetchManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrefetchManager(context);
        }
        return sInstance;
    }

    private PrefetchManager(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 开始预加载任务
     */
    public void prefetch(@NonNull final IRequestConfig requestConfig) {
        prefetch(requestConfig, null);
    }

    /**
     * 开始预加载任务
     */
    public synchronized void prefetch(@NonNull final IRequestConfig requestConfig,
                                      @Nullable final PrefetchCallback callback) {
        // A config with a null or empty key, such as one whose build hit a JSONException, is
        // ignored and the repository is left untouched.
        if(TextUtils.isEmpty(requestConfig.uniqueKey())){
            return;
        }
        final String key = requestConfig.uniqueKey();
        Subscription subscription = fetchSubscriptions.get(key);
        // Restarting a key unsubscribes the earlier request, so its callbacks stop and only the
        // new request fills the entry.
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
            fetchSubscriptions.remove(key);
        }
        synchronized (PrefetchManager.class) {
            // Old cached data is dropped and the status set to FETCHING before subscribing, so a
            // receive in between waits instead of reading stale data.
            PrefetchRepository.getInstance().removeCache(key);
            PrefetchRepository.getInstance().setStatus(key, PrefetchStatus.FETCHING);
        }
        // fetch starts when subscribe is called here, and observeOn moves delivery to the main
        // thread, so the handlers below run there.
        subscription = fetch(requestConfig)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Completion drops the key from the subscription map, since a finished
                        // stream needs no cancelling.
                        fetchSubscriptions.remove(key);
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object data) {
                        // An Error item (NO_PREFETCH or REQUEST_FAIL) is stored as an error
                        // result. A JSONObject is stored whole, while the caller's callback
                        // receives only its data child.
                        if (data instanceof Error) {
                            Error error = (Error) data;
                            synchronized (PrefetchManager.class) {
                                PrefetchRepository.getInstance().processError(requestConfig.uniqueKey(), error, requestConfig.cacheTime());
                            }
                            if (callback != null) {
                                callback.onError(error.code, error.message);
                            }
                        } else if (data instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) data;
                            synchronized (PrefetchManager.class) {
                                PrefetchRepository.getInstance().processSuccess(requestConfig.uniqueKey(), jsonObject, requestConfig.cacheTime());
                            }
                            if (callback != null) {
                                callback.onSuccess(jsonObject.optJSONObject("data"));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any Throwable reaching the subscriber marks the key FAIL without storing
                        // a result or calling the callback.
                        synchronized (PrefetchManager.class) {
                            PrefetchRepository.getInstance().setStatus(key, PrefetchStatus.FAIL);
                        }
                    }
                });
        // The subscription is recorded after subscribe returns, so a later prefetch for the same
        // key can find and cancel it.
        fetchSubscriptions.put(key, subscription);
    }

    /**
     * Builds a cold stream in which each subscription creates its own request module and sends the
     * config's JSON body once. Every branch emits exactly one item and then completes, so a
     * failure arrives as an Error item rather than through onError.
     */
    private synchronized Observable<Object> fetch(@NonNull final IRequestConfig requestConfig) {
        final JSONObject config = requestConfig.toJSONObject();
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {
                if (config != null) {
                    MRNMapiRequestModuleImpl module = new MRNMapiRequestModuleImpl(mContext);
                    module.request(config, new MRNModuleCallback() {
                        @Override
                        public void onSuccessResult(JSONObject data) {
                            subscriber.onNext(data);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onFailResult(String errorCode, Throwable throwable, JSONObject errorInfo) {
                            // The server's error info is dropped; only the throwable's message
                            // travels with REQUEST_FAIL.
                            subscriber.onNext(new Error(Error.REQUEST_FAIL, throwable.getMessage()));
                            subscriber.onCompleted();
                        }
                    });
                } else {
                    // With no request body the stream emits a NO_PREFETCH error item and completes,
                    // so waiting receivers are answered.
                    subscriber.onNext(new Error(Error.NO_PREFETCH, "NO_PREFETCH"));
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * 接收预加载数据：有缓存则返回缓存结果并清除；预加载正在进行时则缓存回调等待结果；否则回调 NO_PREFETCH 错误
     */
    public static synchronized void receive(String key, @NonNull PrefetchCallback callback) {
        // Static synchronized, so it holds the same class lock as the repository updates in
        // prefetch; the cache check, status check and registration cannot interleave with those
        // updates.
        if (PrefetchRepository.getInstance().hasCache(key)) {
            PrefetchResult result = PrefetchRepository.getInstance().getCache(key);
            // hasCache can be true while getCache returns null; that case is answered as
            // NO_PREFETCH and returns before the entry is removed.
            if (result == null) {
                callback.onError(Error.NO_PREFETCH, "NO_PREFETCH");
                return;
            } else {
                if (result.getData() instanceof Error) {
                    Error error = (Error) result.getData();
                    callback.onError(error.code, error.message);
                } else if (result.getData() instanceof JSONObject) {
                    // Passes the whole stored response object to the callback.
                    callback.onSuccess((JSONObject) result.getData());
                } else {
                    callback.onError(Error.NO_PREFETCH, "NO_PREFETCH");
                }
            }
            // A cached result is handed out once: after delivery it is removed, so a second
            // receive finds no cache and falls through to the status check.
            PrefetchRepository.getInstance().removeCache(key);
        } else if (PrefetchRepository.getInstance().getStatus(key) == PrefetchStatus.FETCHING) {
            // While the key is fetching, the callback is handed to the repository under this key
            // instead of being answered now.
            PrefetchRepository.getInstance().registerCallback(key, callback);
        } else {
            callback.onError(Error.NO_PREFETCH, "NO_PREFETCH");
        }
    }
}
