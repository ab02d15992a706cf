/*
 * Fetches, verifies and caches Picasso JS bundles through a lazily created singleton that must be
 * set up with init2 before any request method is used. Requests are answered from PicassoCache
 * when every named file is present and fresh; each such hit is queued in cachedRequests and later
 * flushed as one aggregated server query when the queue is full, when its oldest entry is older
 * than the configured interval, or on the first request after start or after the app goes to
 * background. When the cache misses, the client posts a query, decrypts and decodes the reply into
 * a PicassoCdnDo, and applies its groups and delete list to the cache. It then downloads any JS or
 * resources that are still missing from CDN URLs and checks an RSA signature before saving each
 * file. A private HandlerThread handler is shared with the preload and config components, and
 * activity lifecycle callbacks count started activities to detect backgrounding.
 */
package com.dianping.picassoclient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Base64;
import android.util.Log;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.MApiServiceHolder;
import com.dianping.dataservice.mapi.MApiServiceProvider;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.preload.IPicassoPreloadConfig;
import com.dianping.picasso.preload.PicassoPreload;
import com.dianping.picasso.preload.log.CodeLog;
import com.dianping.picasso.preload.monitor.Monitor;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheEntry;
import com.dianping.picassoclient.config.ConfigReader;
import com.dianping.picassoclient.config.ClientConfigManager;
import com.dianping.picassoclient.model.PicassoCdnDo;
import com.dianping.picassoclient.model.PicassoJS;
import com.dianping.picassoclient.model.PicassoJSGroup;
import com.dianping.picassoclient.model.PicassoJsResultModel;
import com.dianping.picassoclient.model.PicassoPair;
import com.dianping.picassoclient.model.PicassoRequestParameter;
import com.dianping.picassoclient.monitor.MonitorReporter;
import com.dianping.picassoclient.monitor.PicassoMonitor;
import com.dianping.picassoclient.network.DnsServerResolver;
import com.dianping.picassoclient.network.MapiRequestService;
import com.dianping.picassoclient.network.NetworkRequest;
import com.dianping.picassoclient.network.NetworkResponse;
import com.dianping.picassoclient.network.RequestService;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.paladin.Paladin;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PicassoClient {

    static {
        Paladin.trace("413f8c11a7978f76250a7864801cbb75");
    }

    private static final String TAG = PicassoClient.class.getSimpleName();

    //picasso request cached
    public List<CachedRequest> cachedRequests;
    /**
     * Assigned PicassoCache.INSTANCE in init2; request methods return an error observable while it
     * is still null.
     */
    public PicassoCache cache;
    /**
     * Receives timing reports keyed by request; codes used here are 201 or 202 for cache hits, 200
     * for network success, -100 for errors and -101 for unsubscribing before completion.
     */
    public MonitorReporter monitor;
    /**
     * Supplies bundle count, interval and degrade switch; created in init2 and refreshed by
     * fetchConfig at the start of each request.
     */
    public ConfigReader config;
    private PicassoEnvironment environment;
    /**
     * Built once by getUserAgent and reused for every later header.
     */
    public String userAgent;
    public Context context;
    /**
     * Either injected through setNetwork or created by createNetworkService the first time queryJs
     * needs it.
     */
    public RequestService network;
    /**
     * Created lazily by the preload config callback in init2 and reused on later calls.
     */
    private MApiService mApiService;
    /**
     * When empty, getQueryUrl falls back to its built-in endpoint.
     */
    private String queryUrl = null;
    /**
     * Started minus stopped activities; it drops to zero on a stop only when no activity is
     * visible.
     */
    private int activityCount = 0;
    /**
     * While true, the next aggregateRequest flushes immediately; requestJs clears it and
     * backgrounding sets it again.
     */
    public boolean firstRequest = true;
    /**
     * Used only by downloadJs for CDN downloads of JS and resource files.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Bound to the looper of picasso_client_thread and handed to the preload and config components
     * in init2; the request methods remove its pending callbacks and set it to null.
     */
    private Handler handler;

    //picasso 预加载
    private boolean homePreloaded = false;

    //init 是否完成
    private volatile boolean initialized = false;

    /**
     * Starts the worker thread whose looper backs handler; uncaught exceptions on that thread are
     * written with their stack trace to NovaCodeLog and Logcat.
     */
    private PicassoClient() {
        cachedRequests = new ArrayList<>();
        HandlerThread thread = new HandlerThread("picasso_client_thread");
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                NovaCodeLog.e(PicassoClient.class, "PicassoClientThread error", sw.toString());
                Log.e("PicassoClientThread", sw.toString());
            }
        });
        thread.start();
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
        // start must come first.
        handler = new Handler(thread.getLooper());
    }

	/**
	 * Same as init2 without triggering the immediate home preload.
	 */
	public void init3(Context context){
		init2(context, false);
	}

    /** 初始化 */
    public synchronized void init2(Context context, boolean preloadNow) {
    	if(initialized)
    	{
    		//已经初始化完成，只处理预加载
            preloadHome(context, preloadNow);
    		return;
    	}
    	
		// The preload setup is skipped when the "disablePicassoPreload" flag in the
		// "picassoPreload" preferences is true.
		if (!isPreloadDisabled(context)) {
			PicassoPreload.instance().init(context, handler,
					new IPicassoPreloadConfig() {
						@Override
						public MApiService getMApiService() {
							if (mApiService != null) {
								return mApiService;
							}
							MApiServiceProvider next = null;
							// A failing getProvider is treated the same as no provider being
							// registered.
							try {
								next = MApiServiceHolder.getProvider();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (next == null) {
								MApiServiceHolder.setProvider(new MApiServiceProvider() {
									@Override
									public List<NameValuePair> getHeaders() {
										List<NameValuePair> headers = new ArrayList<>();
										headers.add(new BasicNameValuePair("User-Agent", getUserAgent()));
										return headers;
									}

									@Override
									public String getBaseUrl() {
										return null;
									}
								});
							}

							mApiService = new DefaultMApiService(context);
							return mApiService;
						}
					});
			// print calls are dropped; the i and e variants go both to NovaCodeLog and to Logcat,
			// with the detail text sent to Logcat when given.
			PicassoPreload.instance().setCodeLog(new CodeLog() {
				@Override
				public void print(String tag, String msg) {
				}

				@Override
				public void i(Class cls, String msg) {
					NovaCodeLog.i(cls, msg);
					Log.i("PicassoClientPreload", msg);
				}

				@Override
				public void i(Class cls, String msg, String msgDetail) {
					NovaCodeLog.i(cls, msg, msgDetail);
					Log.i("PicassoClientPreload", msgDetail);
				}

				@Override
				public void e(Class cls, String msg) {
					NovaCodeLog.e(cls, msg);
					Log.e("PicassoClientPreload", msg);
				}

				@Override
				public void e(Class cls, String msg, String msgDetail) {
					NovaCodeLog.e(cls, msg, msgDetail);
					Log.e("PicassoClientPreload", msgDetail);
				}
			});
			// Forwards preload timing to the monitor field, which is read when the callback runs,
			// not when it is registered.
			PicassoPreload.instance().setMonitor(new Monitor() {
				@Override
				public void doMonitor(String key, int elapsedTime,
									  int responseCode, long networkTraffic) {
					monitor.report(key, elapsedTime, responseCode, networkTraffic);
				}
			});
		}else{
			NovaCodeLog.i(PicassoClient.class, "isPicassoPreloadDisable is true");
		}
		preloadHome(context, preloadNow);

        // Keeps the application context, so the singleton does not hold on to the Activity that
        // may have been passed in.
        this.context = context.getApplicationContext();
        this.monitor = PicassoMonitor.getInstance(this.context);
        this.config = new ClientConfigManager(this.context, handler);
        PicassoCache.INSTANCE.init(context);
        this.cache = PicassoCache.INSTANCE;
        this.environment = PicassoEnvironment.getPicassoEnvironment(context);
        // Registered once, because a repeat init2 returns early above.
        registerLifecycleCallbacks();
        this.initialized = true;
    }

	/**
	 * Acts only inside one specific host package, only when preloadNow is true, and at most once
	 * because of homePreloaded.
	 */
	private void preloadHome(Context context, boolean preloadNow) {
		if("com.sankuai.meituan".equals(context.getPackageName())){
			if(!homePreloaded && preloadNow){
				PicassoPreload.instance().preload("home");
				homePreloaded = true;
			}
		}
	}

	private boolean isPreloadDisabled(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("picassoPreload", Context.MODE_PRIVATE);
		return preferences.getBoolean("disablePicassoPreload", false);
	}

    /**
     * An injected service stops queryJs from building its own through createNetworkService.
     */
    public void setNetwork(RequestService service) {
        this.network = service;
    }

    public void setCachedRequests(List<CachedRequest> list) {
        checkNotMainThread(context);
        cachedRequests = list;
    }

    /**
     * Reactive entry point: the cache lookup runs on the io scheduler and the hit-or-miss decision
     * on the main thread. A hit emits the cached map at once, and a miss goes through the network
     * path.
     */
    public Observable<PicassoJsResultModel> getPicassoJs(@NonNull final PicassoRequestParameter parameters) {

        checkNotMainThread(context);

        if (config == null || cache == null || !initialized) {
            NovaCodeLog.e(PicassoClient.class, "PicassoClient init unfinished!!!");
            return Observable.error(new Throwable("PicassoClient init unfinished!!!"));
        }

        // Only the first request gets here; later calls see handler as null and skip this step.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Refreshes config before the degrade switch and aggregation limits are read below.
        config.fetchConfig();

        final long start = System.currentTimeMillis();
        String paramStr = parameters.toString();
        NovaCodeLog.i(PicassoClient.class, "getPicassoJsWithParameters(), 请求参数为:"+ paramStr);

        if (!hasValidJs(parameters)) {
            return Observable.error(new Throwable("Invalid PicassoRequestParameter: "+parameters.toString()));
        }

        // A single jsName replaces jsList, so jsName "a.js" yields jsList ["a.js"] for the cache
        // lookup and the cache key.
        parameters.jsList = TextUtils.isEmpty(parameters.jsName) ? parameters.jsList : Arrays.asList(parameters.jsName);

        // One-element arrays let the anonymous callbacks below set flags that this method also
        // reads.
        final boolean fromCache[] = new boolean[]{false};
        final boolean completed[] = new boolean[]{false};
        final String key = cacheKey(parameters);
        return Observable.just(parameters)
                .observeOn(Schedulers.io())
                .map(new Func1<PicassoRequestParameter, Map<String, String>>() {
                    @Override
                    public Map<String, String> call(PicassoRequestParameter params) {
                        return loadJsMap(params, fromCache);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Map<String, String>, Observable<PicassoJsResultModel>>() {

                    @Override
                    public Observable<PicassoJsResultModel> call(final Map<String, String> jsMap) {
                        if (jsMap != null) {
                            // 202 means every cached entry was flagged valid and 201 means at
                            // least one was not; loadJsMap sets fromCache accordingly.
                            int sourceType = fromCache[0] ? 202 : 201;
                            final PicassoJsResultModel model = new PicassoJsResultModel();
                            model.js = jsMap;
                            model.sourceType = sourceType;
                            // With degrade on, the cached result is returned without queuing a
                            // refresh; otherwise the request is queued for the aggregated update
                            // and the cached result is still returned right away.
                            if (config.isDegradeSwitch()) {
                                NovaCodeLog.i(PicassoClient.class, "启动降级,直接返回");
                                monitor.report(key, (int) (System.currentTimeMillis() - start), sourceType, 0);
                                return Observable.just(model);
                            } else {
                                NovaCodeLog.i(PicassoClient.class, "请求进行聚合并返回Js");
                                aggregateRequest(parameters);
                                monitor.report(key, (int) (System.currentTimeMillis() - start), sourceType, 0);
                                return Observable.just(model);
                            }
                        } else {
                            NovaCodeLog.i(PicassoClient.class, "无缓存，直接发起请求");
                        }
                        // Cache miss: queries only this request with up to 6 concurrent downloads,
                        // fills empty contents from the local cache, and builds a model with
                        // sourceType 200.
                        return requestJs(Arrays.asList(parameters), false)
                            .map(new Func1<PicassoCdnDo, PicassoCdnDo>() {
                                @Override
                                public PicassoCdnDo call(PicassoCdnDo picassoCdnDo) {
                                    return applyLocalCache(picassoCdnDo);
                                }
                            })
                            .map(new Func1<PicassoCdnDo, PicassoJsResultModel>() {
                                @Override
                                public PicassoJsResultModel call(PicassoCdnDo picassoCdnDo) {
                                    return buildResultModel(picassoCdnDo);
                                }
                            })
                            .doOnNext(new Action1<PicassoJsResultModel>() {
                                @Override
                                public void call(PicassoJsResultModel model) {
                                    monitor.report(key, (int) (System.currentTimeMillis() - start), 200, 0);
                                }
                            })
                            .doOnError(new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // -100 marks a failed network path.
                                    monitor.report(key, (int) (System.currentTimeMillis() - start), -100, 0);
                                }
                            })
                            .doOnCompleted(new Action0() {
                                @Override
                                public void call() {
                                    // Set on completion so the unsubscribe hook below does not
                                    // report a finished request as cancelled.
                                    completed[0] = true;
                                }
                            })
                            .doOnUnsubscribe(new Action0() {
                                @Override
                                public void call() {
                                    if (!completed[0]) {
                                        // -101 marks a subscriber that unsubscribed before the
                                        // network path completed.
                                        monitor.report(key, (int) (System.currentTimeMillis() - start), -101, 0);
                                    }
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread());
                    }
                });
    }


    /**
     * 批量或单个获取 js 的方法，参数的详细解释见 PicassoRequestParameter 类
     * 它会做这些事情：
     *         1.先会判断是否设置了groupName，如果设置了就先拿缓存中该组的jslist
     *         2.如果没有设置groupName,那么拿parameter里的jslist
     *         3.拿不到js就发请求，能拿到就返回对应的picassoJs信息
     */
    public Observable<PicassoJsResultModel> loadPicassoJs(@NonNull final PicassoRequestParameter parameters) {

        // Unlike getPicassoJs, the cache lookup below runs synchronously on the calling thread,
        // and a hit is returned as an already-filled observable.
        checkNotMainThread(context);

        if (config == null || cache == null || !initialized) {
            NovaCodeLog.e(PicassoClient.class, "PicassoClient init incomplete!!!");
            return Observable.error(new Throwable("PicassoClient init incomplete!!!"));
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        config.fetchConfig();

        final long start = System.currentTimeMillis();
        String paramStr = parameters.toString();
        NovaCodeLog.i(PicassoClient.class, "getPicassoJsWithParameters(), 请求参数为:"+ paramStr);

        if (!hasValidJs(parameters)) {
            return Observable.error(new Throwable("Invalid PicassoRequestParameter: "+parameters.toString()));
        }

        parameters.jsList = TextUtils.isEmpty(parameters.jsName) ? parameters.jsList : Arrays.asList(parameters.jsName);

        final boolean fromCache[] = new boolean[]{false};
        final boolean completed[] = new boolean[]{false};
        final String key = cacheKey(parameters);

        // A null map means a group, file, path or fresh version was missing, so the network branch
        // follows.
        Map<String, String> jsMap = loadJsMap(parameters, fromCache);
        if (jsMap == null) {
            NovaCodeLog.i(PicassoClient.class, "无缓存，直接发起请求");
            return requestJs(Arrays.asList(parameters), false)
                .map(new Func1<PicassoCdnDo, PicassoCdnDo>() {
                    @Override
                    public PicassoCdnDo call(PicassoCdnDo picassoCdnDo) {
                        return applyLocalCache(picassoCdnDo);
                    }
                })
                .map(new Func1<PicassoCdnDo, PicassoJsResultModel>() {
                    @Override
                    public PicassoJsResultModel call(PicassoCdnDo picassoCdnDo) {
                        return buildResultModel(picassoCdnDo);
                    }
                })
                .doOnNext(new Action1<PicassoJsResultModel>() {
                    @Override
                    public void call(PicassoJsResultModel model) {
                        monitor.report(key, (int) (System.currentTimeMillis() - start), 200, 0);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        monitor.report(key, (int) (System.currentTimeMillis() - start), -100, 0);
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        completed[0] = true;
                    }
                })
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (!completed[0]) {
                            monitor.report(key, (int) (System.currentTimeMillis() - start), -101, 0);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
        }

        // Same source-type rule as in getPicassoJs: 202 only when every cached entry was valid.
        int sourceType = fromCache[0] ? 202 : 201;
        final PicassoJsResultModel model = new PicassoJsResultModel();
        model.sourceType = sourceType;
        model.js = jsMap;
        if (config.isDegradeSwitch()) {
            NovaCodeLog.i(PicassoClient.class, "启动降级,直接返回");
            monitor.report(key, (int) (System.currentTimeMillis() - start), sourceType, 0);
            return Observable.just(model);
        } else {
            NovaCodeLog.i(PicassoClient.class, "请求进行聚合并返回Js");
            // Queues this request so the cached files can be refreshed later in a batch.
            aggregateRequest(parameters);
            monitor.report(key, (int) (System.currentTimeMillis() - start), sourceType, 0);
            return Observable.just(model);
        }
    }

    /**
     * Fills empty contents from the cached entry's path field, which toCacheEntry fills with the
     * JS text; entries still without a cache entry stay empty and buildResultModel logs them.
     */
    PicassoCdnDo applyLocalCache(PicassoCdnDo data) {
        for (PicassoJS picassoJS : data.js) {
            if (TextUtils.isEmpty(picassoJS.content)) {
                PicassoCacheEntry cacheEntry = cache.getJsFile(picassoJS.name);
                // 服务端未返回内容时使用本地缓存
                if (cacheEntry != null) {
                    picassoJS.content = cacheEntry.path;
                }
            }
        }
        return data;
    }

    /** 缓存请求，满足条件时发送聚合请求 */
    void aggregateRequest(PicassoRequestParameter parameters) {
        // The request is appended first, so cachedRequests is non-empty when isCacheExpired reads
        // its first element.
        cachedRequests.add(CachedRequest.create(parameters));
        if (cachedRequests.size() == 0) {
            NovaCodeLog.i(PicassoClient.class, "aggregationRequest  cachedRequests == 0");
            return;
        }

        // For example, with a bundle count of 5 the fifth queued hit triggers the flush, unless
        // expiry or firstRequest fires earlier.
        if (!shouldAggregate(cachedRequests)) { return; }

        logAggregateTrigger();
        sendCachedRequests();
    }

    /**
     * Any one of the three conditions is enough; firstRequest is checked last but makes a flush
     * unconditional.
     */
    boolean shouldAggregate(List<CachedRequest> cached) {
        if (isCacheFull(cached)) { return true; }
        if (isCacheExpired(cached)) { return true; }
        if (firstRequest) { return true; }
        return false;
    }

    /**
     * Checks each condition again, so a single flush can log several reasons.
     */
    void logAggregateTrigger() {

        if (isCacheFull(cachedRequests)) {
            int count = cachedRequests.size();
            NovaCodeLog.i(PicassoClient.class, "请求缓存数达到上限，立即发送请求："+count);
        }
        if (isCacheExpired(cachedRequests)) {
            int count = cachedRequests.size();
            NovaCodeLog.i(PicassoClient.class, "缓存时间超时，立即发送请求："+count);
        }
        if (firstRequest) {
            int count = cachedRequests.size();
            NovaCodeLog.i(PicassoClient.class, "启动后第一次请求，立即发送请求："+count);
        }
    }

    boolean isCacheFull(List<CachedRequest> cached) {
        // For example, a bundle count of 3 with 3 queued requests counts as full.
        return cached.size() >= config.getBundleCount();
    }

    /**
     * Entries are appended in time order, so index 0 is the oldest; with an interval of 10000 ms,
     * an entry queued 12000 ms ago makes the queue expired.
     */
    boolean isCacheExpired(List<CachedRequest> cached) {
        long now = System.currentTimeMillis();
        long startTime = cached.get(0).timestamp;
        return (now - startTime) >= config.getIntervalMillis();
    }

    /**
     * Takes a snapshot of the queued parameters and replaces the queue before sending, so requests
     * arriving during the query start a new batch. The batch runs serially on io; results are
     * discarded and only errors are logged.
     */
    void sendCachedRequests() {

        if (cachedRequests.size() == 0) {
            NovaCodeLog.i(PicassoClient.class, "无缓存请求");
            return;
        }

        List<PicassoRequestParameter> parameters = new ArrayList<>();
        for (CachedRequest cached : cachedRequests) {
            parameters.add(cached.parameter);
        }
        // Goes through setCachedRequests, so the thread check in checkNotMainThread also applies
        // here.
        setCachedRequests(new ArrayList<CachedRequest>());

        requestJs(parameters, true)
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<PicassoCdnDo>() {
                @Override
                public void call(PicassoCdnDo picassoJs) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    String err = throwable.getMessage();
                    NovaCodeLog.i(PicassoClient.class,"聚合请求失败："+err);
                }
            });
    }

    /**
     * Clears firstRequest so later hits wait for batch limits. Each response first updates group
     * lists and deletes listed stale files, and then any missing content is downloaded.
     */
    public Observable<PicassoCdnDo> requestJs(List<PicassoRequestParameter> parameters, final boolean serial) {

        firstRequest = false;
        return queryJs(parameters)
            .doOnNext(new Action1<PicassoCdnDo>() {
                @Override
                public void call(PicassoCdnDo picassoCdnDo) {
                    saveGroups(picassoCdnDo);
                }
            })
            .doOnNext(new Action1<PicassoCdnDo>() {
                @Override
                public void call(PicassoCdnDo picassoCdnDo) {
                    if (picassoCdnDo != null && picassoCdnDo.deletelist != null) {
                        // Each pair removes the cached file only when its version matches, and
                        // each deletion is reported under "deletejs_" plus that version.
                        for (PicassoPair pair : picassoCdnDo.deletelist) {
                            cache.deleteJsFileIfMatch(pair.name, pair.version);
                            monitor.report("deletejs_" + pair.version, 0, 200, 0);
                        }
                    }
                }
            })
            .flatMap(new Func1<PicassoCdnDo, Observable<PicassoCdnDo>>() {
                @Override
                public Observable<PicassoCdnDo> call(PicassoCdnDo picassoCdnDo) {
                    return fetchMissingJs(picassoCdnDo, serial);
                }
            });
    }

    Observable<PicassoCdnDo> queryJs(final List<PicassoRequestParameter> parameters) {
        return Observable.just(parameters)
            .map(new Func1<List<PicassoRequestParameter>, NetworkRequest>() {
                @Override
                public NetworkRequest call(List<PicassoRequestParameter> parameter) {
                    // The map argument is the same list as the captured parameters.
                    return buildNetworkRequest(parameters);
                }
            })
            .doOnNext(new Action1<NetworkRequest>() {
                @Override
                public void call(NetworkRequest networkRequest) {
                    NovaCodeLog.i(PicassoClient.class, networkRequest.toString());
                }
            })
            .flatMap(new Func1<NetworkRequest, Observable<NetworkResponse>>() {
                @Override
                public Observable<NetworkResponse> call(NetworkRequest networkRequest) {
                    // The network service is created only when nothing was injected and no earlier
                    // query built one.
                    if (network == null) {
                        network = createNetworkService();
                    }
                    return network.request(networkRequest);
                }
            })
            .map(new Func1<NetworkResponse, PicassoCdnDo>() {
                @Override
                public PicassoCdnDo call(NetworkResponse networkResponse) {
                    return decodeQueryResponse(networkResponse);
                }
            })
            .doOnNext(new Action1<PicassoCdnDo>() {
                @Override
                public void call(PicassoCdnDo picassoCdnDo) {
                    // Stores the server's delListKey; buildNetworkRequest sends it back as
                    // lastupdatetime on the next query.
                    CIPStorageCenter.getInstance(context, "PicassoClient", 0)
                        .putString("com.dianping.picassoclient.PicassoClientLastQueryJsTimeKey", picassoCdnDo.delListKey);
                    NovaCodeLog.i(PicassoClient.class, picassoCdnDo.toString());
                }
            });
    }

    /**
     * Returns the response unchanged when it lists no files. Otherwise it loads each listed JS
     * first and then every referenced resource missing from the cache, and emits the same
     * PicassoCdnDo once through last() after all of them finish.
     */
    Observable<PicassoCdnDo> fetchMissingJs(final PicassoCdnDo picassoJs, boolean serial) {

        if (picassoJs == null || picassoJs.js == null || picassoJs.js.length == 0) {
            return Observable.just(picassoJs);
        }

        Observable<Observable<PicassoJS>> jssFromServer = Observable.from(picassoJs.js)
            .map(new Func1<PicassoJS, Observable<PicassoJS>>() {
                @Override
                public Observable<PicassoJS> call(PicassoJS picassoJS) {
                    return loadJsContent(picassoJS);
                }
            });

        // A set, so a resource referenced by several files is downloaded once.
        HashSet<String> resourceNames = new HashSet<>();
        for (PicassoJS js : picassoJs.js) {
            if (js.sourceList != null) {
                for (String name : js.sourceList) {
                    resourceNames.add(name);
                }
            }
        }

        Observable<Observable<PicassoJS>> fontsFromServer = Observable.from(resourceNames)
            .filter(new Func1<String, Boolean>() {
                @Override
                public Boolean call(String s) {
                    return !cache.containsResource(s);
                }
            })
            .map(new Func1<String, Observable<PicassoJS>>() {
                @Override
                public Observable<PicassoJS> call(String s) {
                    return loadJsByName(s);
                }
            });

        // Background aggregation downloads one file at a time, while a foreground miss allows six
        // in parallel.
        int maxConcurrent = serial ? 1 : 6;

        return Observable.merge(Observable.concat(jssFromServer, fontsFromServer), maxConcurrent)
            .map(new Func1<PicassoJS, PicassoCdnDo>() {
                @Override
                public PicassoCdnDo call(PicassoJS picassoJS) {
                    // Each finished download maps back to the shared response object, whose
                    // PicassoJS entries were already filled in place.
                    return picassoJs;
                }
            })
            .last();
    }

    /**
     * Stores each group's file list, so later loadJsMap and buildQueryJson calls can expand a
     * group name into file names.
     */
    void saveGroups(PicassoCdnDo picassoJS) {
        if (picassoJS.groups == null) { return; }
        for (PicassoJSGroup group : picassoJS.groups) {
            cache.saveGroupNames(group.groupName, group.jsList);
        }
    }

    /**
     * Resolves the requested names to cached content and returns null on any gap, which sends the
     * caller to the network. The md5 field holds the update version; with minVersionTime 200 and
     * md5 "150", the group or single file is evicted and null is returned.
     */
    Map<String, String> loadJsMap(PicassoRequestParameter parameters, final boolean fromCache[]) {
        List<String> jsNames;
        if (!TextUtils.isEmpty(parameters.groupName)) {
            String[] files = cache.getGroupNames(parameters.groupName);
            if (files == null) {
                return null;
            }
            jsNames = Arrays.asList(files);
        } else {
            jsNames = parameters.jsList;
        }
        // An empty group list also counts as a miss.
        if (jsNames.size() == 0) {
            return null;
        }
        final Map<String, String> jsMap = new HashMap<>();
        boolean useGroupCache = true;
        for (String jsName : jsNames) {
            PicassoCacheEntry cacheEntry = cache.getJsFile(jsName);
            if (cacheEntry == null || TextUtils.isEmpty(cacheEntry.path)) {
                return null;
            }

            // 缓存版本早于 minVersionTime 时删除缓存并重新请求
            long version = 0;
            // An md5 that does not parse leaves version at 0, so any positive minVersionTime
            // treats the entry as stale.
            try {
                version = Long.parseLong(cacheEntry.md5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (parameters.minVersionTime != null && parameters.minVersionTime > version) {
                if (!TextUtils.isEmpty(parameters.groupName)) {
                    cache.removeGroup(parameters.groupName);
                } else if (!TextUtils.isEmpty(parameters.jsName)) {
                    cache.deleteJsFileIfMatch(parameters.jsName, cacheEntry.version);
                }
                return null;
            }

            // fromCache ends up true only when every entry is flagged valid.
            useGroupCache = useGroupCache && cacheEntry.valid;
            jsMap.put(jsName, cacheEntry.path);
        }
        fromCache[0] = useGroupCache;
        return jsMap;
    }

    /**
     * Uses the resource name itself as the download URL with type 1 and saves the raw bytes under
     * that name. The empty PicassoJS it emits only signals completion to the merge.
     */
    Observable<PicassoJS> loadJsByName(final String name) {
        return downloadJs(name, "", 1)
            .map(new Func1<CdnResponse, PicassoJS>() {

                @Override
                public PicassoJS call(CdnResponse response) {
                    if (response != null) {
                        cache.saveBytes(name, response.body);
                    }
                    return new PicassoJS();
                }
            });
    }

    /**
     * A file that needs downloading is fetched from its CDN URL; one that already has content is
     * wrapped as is; one with neither is emitted unchanged and not saved. Content that passes the
     * signature check is saved to the cache with its header removed, and content that fails is
     * cleared.
     */
    Observable<PicassoJS> loadJsContent(final PicassoJS js) {

        Observable<CdnResult> jsObservable;
        if (needsCdnDownload(js)) {
            NovaCodeLog.i(PicassoClient.class, "进行cdn下载");
            final String jsUrl = js.picassoUrl;
            final String jsName = js.name;
            jsObservable = downloadJs(jsUrl, jsName, 0)
                .map(new Func1<CdnResponse, CdnResult>() {
                    @Override
                    public CdnResult call(CdnResponse response) {

                        if (response != null && response.body != null) {
                            // The body is decoded as UTF-8; a failed download leaves content
                            // empty, so the signature check below fails and nothing is saved.
                            js.content = new String(response.body, Charset.forName("UTF-8"));
                        }
                        return new CdnResult(js, response != null ? response.headers : null);

                    }
                });
        } else {
            if (TextUtils.isEmpty(js.content)) { return Observable.just(js); }
            String content = js.content;
            boolean need = js.needloadjs;
            String url = js.picassoUrl;
            NovaCodeLog.i(PicassoClient.class, "不需要下载, content:"+content+", need:"+need+", url:"+url);
            jsObservable = Observable.just(new CdnResult(js, null));
        }

        return jsObservable
            .doOnNext(new Action1<CdnResult>() {
                @Override
                public void call(CdnResult cdnResult) {
                    if (cdnResult != null && cdnResult.js != null
                        && verifyJsSignature(cdnResult.js, cdnResult.headers)) {
                        // js is the same object as cdnResult.js, so the entry gets the content
                        // with the header already stripped by verifyJsSignature.
                        cache.saveJsFile(toCacheEntry(js));
                    }
                }
            })
            .map(new Func1<CdnResult, PicassoJS>() {
                @Override
                public PicassoJS call(CdnResult cdnResult) {
                    return cdnResult.js;
                }
            });
    }

    /**
     * Cold observable: each subscription starts one asynchronous OkHttp call. Failures and
     * non-success responses emit null instead of an error, so one bad file does not abort the
     * whole merge in fetchMissingJs.
     */
    Observable<CdnResponse> downloadJs(final String url, final String name, final int typeType) {
        return Observable.create(new Observable.OnSubscribe<CdnResponse>() {
            @Override
            public void call(final Subscriber<? super CdnResponse> subscriber) {
                final Long start = System.currentTimeMillis();
                Request request = new Request.Builder().url(url).build();
                final String api = typeType == 1 ? "loadresource_cdn" : "picasso://loadjs/" + stripJsSuffix(name);
                Call call = httpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        NovaCodeLog.i(PicassoClient.class, "cdn下载失败，url:"+url+", exception:"+e.getMessage());
                        int elapsedTime = (int)(System.currentTimeMillis() - start);
                        // Network failures are reported with response code 0 and no traffic.
                        monitor.report(api, elapsedTime, 0, 0);
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        int elapsedTime = (int)(System.currentTimeMillis() - start);
                        byte[] body;
                        try {
                            body = response.body() != null ? response.body().bytes() : null;
                        } catch (IOException e) {
                            // A body that cannot be read goes through the failure path, so the
                            // subscriber still gets one null and a completion.
                            onFailure(call, e);
                            return;
                        }
                        monitor.report(api, elapsedTime, response.code(), body == null? 0 : body.length);
                        // Non-success responses are still monitored with their real code and size,
                        // but are passed on as null.
                        CdnResponse cdnResponse = response.isSuccessful() ? new CdnResponse(body, response.headers()) : null;
                        subscriber.onNext(cdnResponse);
                        subscriber.onCompleted();
                    }
                });
            }
        });
    }


    /**
     * Downloads only when the server asks for it, gives a URL, and sent no inline content.
     */
    boolean needsCdnDownload(PicassoJS js) {
        boolean hasUrl = !TextUtils.isEmpty(js.picassoUrl);
        boolean hasContent = !TextUtils.isEmpty(js.content);
        return js.needloadjs && hasUrl && !hasContent;
    }

    /**
     * Splits the header comments off the content and checks their SIGN value against the remaining
     * text. On success the content becomes the stripped text; on failure it is cleared and the
     * file, response headers and DNS servers are logged. Returns whether content is non-empty
     * afterwards.
     */
    boolean verifyJsSignature(PicassoJS js, okhttp3.Headers headers) {
        if (js == null || TextUtils.isEmpty(js.content)) {
            NovaCodeLog.i(PicassoClient.class, "verifyPicassoJs() content is null");
            return false;
        }
        HashMap<String, String> map = new HashMap<>();
        String jsWithoutHeader = cache.parseHeaderComments(js.content, map);
        String sign = map.get("SIGN");
        boolean verify = !TextUtils.isEmpty(sign) && verifySignature(sign, jsWithoutHeader);
        if (verify) {
            String name = js.name;
            String hashcode = js.hashcode;
            String url = js.picassoUrl;
            NovaCodeLog.i(PicassoClient.class, "验签成功, name:"+name+", hascode:"+hashcode+", url:"+url);
            js.content = jsWithoutHeader;
        } else {
            StringBuilder builder = new StringBuilder()
                .append(TextUtils.isEmpty(sign) ? "签名为空, " : "签名错误, ")
                .append(describeJs(js))
                .append(", http response header: ")
                .append(headers != null ? headers.toString() : "")
                .append(", DNS address:")
                .append(Arrays.toString(DnsServerResolver.getDnsServers2(context)));
            NovaCodeLog.e(PicassoClient.class, builder.toString());
            js.content = "";
        }
        return !TextUtils.isEmpty(js.content);
    }

    /**
     * Limits the logged content to its first 1024 characters to keep log entries short.
     */
    private String describeJs(PicassoJS js) {
        if (js == null) { return "picassoJS 为空"; }
        StringBuilder builder = new StringBuilder()
            .append("jsname:")
            .append(js.name)
            .append("\npicassourl:")
            .append(js.picassoUrl)
            .append("\nhash:")
            .append(js.hashcode)
            .append("\njsContent:")
            .append(js.content == null ? "content 为空" : js.content.substring(0, Math.min(js.content.length(), 1024)));

        return builder.toString();
    }

    /** 使用内置 RSA 公钥校验 SHA1WithRSA 签名 */
    private boolean verifySignature(String base64sign, String content) {
        // Any failure decoding the key or signature, or during verification, leaves the result
        // false; the content is hashed as the bytes of its default-charset encoding.
        boolean result = false;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] decodedKey = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8B/ZTRm40G2puPnDwB6ktiVYdC220l2T3IweCFi98+0tnMazp9HdeeOGIvqLi8uU+KA1QsEkjH0IvJdQiFGKvt5rY/VfBefg4XmoYkLCwkFjrYIGkhYT718K1ohRYYn6wN1gHgsjWwX11bo44zg4qtKmN/OOIbPCznsNdD779uwIDAQAB", Base64.DEFAULT);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decodedKey);
            PublicKey key = keyFactory.generatePublic(x509KeySpec);
            Signature sig = Signature.getInstance("SHA1WithRSA");
            sig.initVerify(key);
            sig.update(content.getBytes());
            result = sig.verify(Base64.decode(base64sign, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Field mapping: hashcode becomes version, content becomes path, and jsUpdateVersion becomes
     * md5, which is why loadJsMap parses md5 as a number and reads path as content.
     */
    private PicassoCacheEntry toCacheEntry(PicassoJS js) {
        if (js == null) { return null; }
        PicassoCacheEntry entry = new PicassoCacheEntry();
        entry.name = js.name;
        entry.version = js.hashcode;
        entry.path = js.content;
        entry.md5 = js.jsUpdateVersion;

        return entry;
    }

    /**
     * Builds one JSON object per parameter, e.g.
     * [{"group":"g","jslist":[{"name":"a.js","version":"v1","tag":""}]}]. A cached version is sent
     * only when the entry also has content, and an object with no names is sent without a jslist.
     * A JSONException ends the loop and returns what was built so far.
     */
    public String buildQueryJson(List<PicassoRequestParameter> parameters) {
        String version, tag;
        JSONArray array = new JSONArray();
        try {
            for (PicassoRequestParameter param : parameters) {
                JSONObject request = new JSONObject();
                List<String> names = new ArrayList<>();

                if (!TextUtils.isEmpty(param.groupName)) {
                    request.put("group", param.groupName);
                    String[] cachedFileNames = cache.getGroupNames(param.groupName);
                    // 进行查询的时候使用组中存储的文件名
                    if (cachedFileNames != null) {
                        names.addAll(Arrays.asList(cachedFileNames));
                    }
                } else if (!TextUtils.isEmpty(param.jsName)) {
                    names.add(param.jsName);
                } else {
                    names.addAll(param.jsList);
                }

                if (names.size() > 0) {
                    JSONArray jslist = new JSONArray();
                    for (String name : names) {
                        JSONObject js = new JSONObject();
                        js.put("name", name);
                        PicassoCacheEntry cacheEntry = cache.getJsFile(name);
                        if (cacheEntry != null &&
                            !TextUtils.isEmpty(cacheEntry.version) &&
                            !TextUtils.isEmpty(cacheEntry.path)) {
                            version = cacheEntry.version;
                        } else {
                            version = null;
                        }
                        if (version != null) {
                            js.put("version", version);
                        }

                        tag = TextUtils.isEmpty(param.tag) ? "" : param.tag;
                        js.put("tag", tag);

                        jslist.put(js);
                    }

                    request.put("jslist", jslist);
                }

                array.put(request);
            }
        } catch (JSONException e) {}

        return array.toString();
    }

    /**
     * Installs a User-Agent provider when none is registered and initialises NetworkConfig only if
     * nothing has done so already, then wraps a DefaultMApiService in the RequestService
     * interface.
     */
    RequestService createNetworkService() {

        MApiServiceProvider next = null;
        try {
            next = MApiServiceHolder.getProvider();
        } catch (Exception ignored) {}

        if (next == null) {
            MApiServiceHolder.setProvider(new MApiServiceProvider() {
                @Override
                public List<NameValuePair> getHeaders() {
                    List<NameValuePair> headers = new ArrayList<>();
                    headers.add(new BasicNameValuePair("User-Agent", getUserAgent()));
                    return headers;
                }

                @Override
                public String getBaseUrl() {
                    return null;
                }
            });
        }
        if (!NetworkConfig.isInitialized()) {
            NetworkConfig.setEnabled(true);
            NetworkConfig.init(context, 1, 200001, "picasso", false, new NetworkConfig.UnionIdProvider() {
                @Override
                public String unionid() {
                    return "";
                }
            });
        }
        DefaultMApiService service = new DefaultMApiService(context);
        return new MapiRequestService(service);
    }

    /**
     * POSTs the query JSON as picassolist along with the last stored delListKey, which is empty
     * before the first successful query, and the client User-Agent.
     */
    NetworkRequest buildNetworkRequest(List<PicassoRequestParameter> parameters) {
        NetworkRequest request = new NetworkRequest();
        request.method = "POST";
        request.url = PicassoClient.getInstance().getQueryUrl();
        request.params.put("picassolist", buildQueryJson(parameters));
        String stamp = CIPStorageCenter.getInstance(context, "PicassoClient", 0)
            .getString("com.dianping.picassoclient.PicassoClientLastQueryJsTimeKey", "");
        request.params.put("lastupdatetime", stamp);
        request.headers.put("User-Agent", getUserAgent());
        return request;
    }

    /**
     * Decrypts the body with MapiProtocol and decodes it into a PicassoCdnDo. Exceptions.propagate
     * throws, so an empty body, a decrypt failure or a decode failure becomes onError in queryJs;
     * only under the test runner does an empty body yield null.
     */
    PicassoCdnDo decodeQueryResponse(NetworkResponse response) {

        if (response == null || response.data == null || response.data.length == 0) {
            if (!isTestRunner()) {
                NovaCodeLog.e(PicassoClient.class, "queryjs.bin请求失败, 参数错误");
                Exceptions.propagate(new Throwable("queryjs.bin请求失败"));
            }
            return null;
        }

        byte[] decrypted = null;
        try {
            decrypted = MapiProtocol.decrypt(response.data);
        } catch (Exception e) {
            e.printStackTrace();
            NovaCodeLog.e(PicassoClient.class, "queryjs.bin请求失败, decrypt 错误");
            Exceptions.propagate(e);
            return null;
        }

        DPObject jsonObject = DPObject.parse(decrypted, 0, decrypted.length);
        PicassoCdnDo cdn = null;
        try {
            cdn = jsonObject.decodeToObject(PicassoCdnDo.DECODER);
        } catch (ArchiveException e) {
            NovaCodeLog.e(PicassoClient.class, "queryjs.bin请求失败,decode 错误");
            Exceptions.propagate(e);
        }
        return cdn;
    }


    /**
     * Builds once a string like "MApi 1.1 (<package> <versionName> picasso <model>; Android
     * <release>)" and caches it; if the package lookup throws, a fixed fallback with the OS
     * release is used.
     */
    public String getUserAgent() {

        if (userAgent != null) { return userAgent; }

        StringBuilder ua = new StringBuilder("MApi 1.1 (");
        if (context != null) {
            ua.append(context.getPackageName());
        } else {
            ua.append("com.dianping.v1");
        }

        String versionName;
        String appName;
        String model;

        try {
            appName = "picasso";
            versionName = context.getPackageManager().getPackageInfo(
                                context.getPackageName(), 0).versionName;
            model = Build.MODEL;
            ua.append(" ").append(versionName);
            ua.append(" ").append(appName);
            ua.append(" ").append(sanitize(model));
            ua.append("; Android ").append(Build.VERSION.RELEASE).append(")");
            userAgent = ua.toString();
        } catch (Exception e) {
            userAgent = "MApi 1.1 (com.dianping.v1 10.0.0 null null; Android " + Build.VERSION.RELEASE + ")";
        }

        return userAgent;
    }

    /**
     * Keeps ASCII letters, digits and . _ - /, turns spaces into underscores, and drops everything
     * else, so "SM-G9 (x)" becomes "SM-G9_x".
     */
    String sanitize(String s) {
        StringBuilder buf = new StringBuilder();

        for (char c : s.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                buf.append(c);
            } else if (c >= 'A' && c <= 'Z') {
                buf.append(c);
            } else if (c >= '0' && c <= '9') {
                buf.append(c);
            } else if ((c == '.') || (c == '_') || (c == '-') || (c == '/')) {
                buf.append(c);
            } else if (c == ' ') {
                buf.append('_');
            }
        }
        return buf.toString();
    }

    private boolean hasValidJs(PicassoRequestParameter params) {
        if (params == null) { return false; }
        if (params.jsList != null) {
            // Removes empty names from the caller's list in place, before the size check below.
            params.jsList.removeAll(Collections.singleton(""));
        }
        // 使用组名或者使用 jsName 或者有 js
        return !TextUtils.isEmpty(params.groupName)
            || !TextUtils.isEmpty(params.jsName)
            || (params.jsList != null && params.jsList.size() > 0);
    }

    private String cacheKey(PicassoRequestParameter params) {
        String key = "picasso://getjs/";
        if (!TextUtils.isEmpty(params.groupName)) {
            key += "group/" + stripJsSuffix(params.groupName);
        } else if (!TextUtils.isEmpty(params.jsName)) {
            key += "single/" + stripJsSuffix(params.jsName);
        } else {
            int count = params.jsList == null ? 0 : params.jsList.size();
            key += "jsarray/" + String.valueOf(count);
        }
        return key;
    }

    /**
     * Removes only a trailing lowercase ".js"; other names are returned unchanged.
     */
    private String stripJsSuffix(String string) {
        String extension = ".js";
        if (string.endsWith(extension)) {
            return string.substring(0, string.length() - extension.length());
        }
        return string;
    }

    /**
     * Every file is included, even with empty content, so callers can see which names came back
     * empty; sourceType 200 marks a network result.
     */
    private PicassoJsResultModel buildResultModel(PicassoCdnDo picassoJS) {
        PicassoJsResultModel model = new PicassoJsResultModel();
        for (PicassoJS js : picassoJS.js) {
            if (TextUtils.isEmpty(js.content)) {
                String name = js.name;
                NovaCodeLog.i(PicassoClient.class, name+" 获取到的jsContent为空");
            }
            model.js.put(js.name, js.content);
        }
        model.sourceType = 200;
        return model;
    }

    //
    //监听 Activity 生命周期，app 进入后台时发送缓存的请求
    //
    private void registerLifecycleCallbacks() {
        Application app = (Application)context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counting starts rather than resumes means switching between activities keeps the
                // count above zero, because the new one starts before the old one stops.
                activityCount += 1;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

                activityCount -= 1;
                if (activityCount == 0) {
                    NovaCodeLog.i(PicassoClient.class, "app进入后台，发起聚合请求");
                    // Flushes the queued hits, marks the next request to flush at once, and starts
                    // the "backstage" preload.
                    sendCachedRequests();
                    // 下次请求立即发送
                    firstRequest = true;
                    PicassoPreload.instance().preload("backstage");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public String getQueryUrl() {
        return TextUtils.isEmpty(queryUrl) ? "https://mapi.picasso.example/mapi/picasso/queryjs.bin" : queryUrl;
    }

    /**
     * Timestamp is taken at queue time and drives the expiry check in isCacheExpired.
     */
    private static class CachedRequest {
        long timestamp;
        PicassoRequestParameter parameter;

        static CachedRequest create(PicassoRequestParameter parameter) {
            CachedRequest request = new CachedRequest();
            request.timestamp = System.currentTimeMillis();
            request.parameter = parameter;
            return request;
        }
    }

    /**
     * Pairs a file with its download headers, which are null when no download happened, for the
     * failure log in verifyJsSignature.
     */
    class CdnResult {
        PicassoJS js;
        Headers headers;

        public CdnResult(PicassoJS js, okhttp3.Headers headers) {
            this.js = js;
            this.headers = headers;
        }
    }

    /**
     * Built only for successful responses; body may still be null when the response carried no
     * body.
     */
    public class CdnResponse {
        byte[] body;
        Headers headers;

        CdnResponse(byte[] body, okhttp3.Headers headers) {
            this.body = body;
            this.headers = headers;
        }
    }

    /**
     * Volatile so the double-checked locking in getInstance never exposes a half-built client.
     */
    private static volatile PicassoClient instance = null;
    /**
     * Returns at once on the main looper or under the test runner; on any other thread it throws
     * in debuggable builds and does nothing in release builds.
     */
    private void checkNotMainThread(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }

        if (isTestRunner()) {
            return;
        }
        if (isDebuggable(context)) {
            throw new AndroidRuntimeException("必须在主线程调用");
        }
    }

    /**
     * A missing context or any lookup failure is treated as a release build.
     */
    public static boolean isDebuggable(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            //返回Release模式
            return false;
        }
    }

    /**
     * Recognised by the current thread's name containing the instrumentation runner class name.
     */
    private static boolean isTestRunner() {
        String name = Thread.currentThread().getName();
        return name != null && name.contains("android.support.test.runner.AndroidJUnitRunner");
    }

    /**
     * The first call builds the client, which also starts its worker thread; init2 is still
     * required before any request.
     */
    public static PicassoClient getInstance() {
        if (instance == null) {
            synchronized (PicassoClient.class) {
                if (instance == null) {
                    instance = new PicassoClient();
                }
            }
        }
        return instance;
    }
}
