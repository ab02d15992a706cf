/*
 * Runs MApiService requests as RxJava Observables with a CacheStore in front of the network.
 * sendRequest builds the chain through requestWithCache, subscribes on the io scheduler and
 * reports to the listener on the main thread. NORMAL, HOURLY, DAILY and SERVICE requests read the
 * cache first and reach the network through execute only on a miss. Every other type goes to the
 * network first, and CRITICAL falls back to the cache when the service reports failure. execute
 * queues each successful DPObject result on resultHandler, which saves it to the CacheStore on the
 * background looper.
 */
package com.dianping.babel.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.babel.CacheRequest;
import com.dianping.babel.CacheResponse;
import com.dianping.babel.cache.CacheStore;
import com.dianping.babel.cache.CacheType;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.http.HttpRequestData;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.BasicMApiResponse;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.util.BackgroundLooper;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Turns MApiService callbacks into Observables and keeps a CacheStore in front of them. The
 * request's cache type decides how the cache is used. Every successful network response whose
 * result is a DPObject is queued for saving, whatever its cache type.
 */
public class MApiClient {

    /**
     * sendRequest looks the request up here and issues nothing when it is already a key.
     */
    private ConcurrentHashMap<HttpRequestData, RequestListener2> pendingRequests = new ConcurrentHashMap<HttpRequestData, RequestListener2>();

    final MApiResponse errorResponse = new BasicMApiResponse(-1, null, null, null, "error");

    private MApiService mapiService;
    /**
     * Built from the Context in the constructor; it answers the lookups in requestWithCache and
     * the saves made by resultHandler.
     */
    private CacheStore cacheStore;

    static {
        PaladinResources.record("f641c5f067f89eea57923a4902f552f6");
    }

    public MApiClient(MApiService mapiService, Context context) {
        this.mapiService = mapiService;
        cacheStore = new CacheStore(context);
    }

    /**
     * Maps the spec to a CacheRequest once and uses it as the key for every cache lookup of this
     * call. In the cache-first branch, a network error from execute reaches the subscriber
     * unchanged. In the network-first branch, only CRITICAL requests get a second chance from the
     * cache.
     */
    @SuppressWarnings(value = "unchecked")
    private Observable<MApiResponse> requestWithCache(final MApiRequestSpec request) {
        final CacheRequest cacheRequest = buildCacheRequest(request);
        // DISABLED, CRITICAL and any type that toCacheType maps to DISABLED take the network-first
        // branch below.
        if (cacheRequest.cacheType() == CacheType.NORMAL || cacheRequest.cacheType() == CacheType.HOURLY || cacheRequest.cacheType() == CacheType.DAILY || cacheRequest.cacheType() == CacheType.SERVICE) {
            // defer delays the cache query until subscription, so it runs on the scheduler chosen
            // by subscribeOn and each subscriber gets a fresh lookup.
            return Observable.defer(new Func0<Observable<MApiResponse>>() {

                @Override
                public Observable<MApiResponse> call() {
                    return fromCache();
                }

                public Observable<MApiResponse> fromCache() {
                    return cacheStore.query(cacheRequest).flatMap(new Func1<CacheResponse, Observable<MApiResponse>>() {

                        @Override
                        public Observable<MApiResponse> call(CacheResponse cacheResponse) {
                            return handleCacheResponse(cacheResponse);
                        }

                        public Observable<MApiResponse> handleCacheResponse(CacheResponse cacheResponse) {
                            if (cacheResponse.isHit()) {
                                return Observable.just(buildResponse(cacheResponse));
                            } else {
                                // On a miss the network response is returned and, if its result is
                                // a DPObject, saved for the next lookup.
                                return execute(request);
                            }
                        }
                    });
                }
            });
        } else {
            return execute(request).onErrorResumeNext(new Func1<Throwable, Observable<? extends MApiResponse>>() {

                @Override
                public Observable<? extends MApiResponse> call(Throwable throwable) {
                    return handleError(throwable);
                }

                public Observable<? extends MApiResponse> handleError(final Throwable error){
                    // Only a MapiException, meaning the service itself reported failure, triggers
                    // the fallback; any other Throwable, and every non-CRITICAL type, is rethrown
                    // at once.
                    if(error instanceof MapiException && request.getCacheType() == com.dianping.dataservice.mapi.CacheType.CRITICAL){
                        return cacheStore.query(cacheRequest).flatMap(new Func1<CacheResponse, Observable<MApiResponse>>() {

                            @Override
                            public Observable<MApiResponse> call(CacheResponse cacheResponse) {
                                return handleCacheResponse(cacheResponse);
                            }

                            public Observable<MApiResponse> handleCacheResponse(CacheResponse cacheResponse) {
                                if (cacheResponse.isHit()) {
                                    return Observable.just(buildResponse(cacheResponse));
                                } else {
                                    // no usable cache entry, propagate the original error
                                    return Observable.error(error);
                                }
                            }
                        });
                    }else{
                        return Observable.error(error);
                    }
                }
            });

        }
    }

    /**
     * One subscriber turns the Observable back into listener callbacks: each emitted response goes
     * to onRequestFinish and an error goes to onRequestFailed, both on the main thread because of
     * observeOn. subscribeOn(Schedulers.io()) moves the cache query and the call to
     * mapiService.exec off the caller's thread.
     */
    public void sendRequest(final MApiRequestSpec request, final RequestListener2<MApiRequestSpec, MApiResponse> listener) {

        if (!pendingRequests.containsKey(request)) {
            requestWithCache(request).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MApiResponse>() {
                    @Override
                    public void call(MApiResponse response) {
                        handleResponse(response);
                    }

                    public void handleResponse(MApiResponse response) {
                        listener.onRequestFinish(request, response);
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable error) {
                        MApiResponse response = null;
                        // A MapiException already carries the service's response; any other
                        // Throwable is wrapped in a response with status -1 that holds the
                        // Throwable as its error.
                        if (error instanceof MapiException) {
                            response = ((MapiException) error).resp;
                        } else {
                            response = new BasicMApiResponse(-1, null, null, null, error);
                        }
                        listener.onRequestFailed(request, response);
                    }
                });

        }
    }

    /**
     * Observable.create calls mapiService.exec once per subscription, so subscribing twice sends
     * two network requests. A success completes the stream with one response, and a failure ends
     * it with a MapiException that wraps the failed response.
     */
    Observable<MApiResponse> execute(final MApiRequestSpec request) {
        return Observable.create(new Observable.OnSubscribe<MApiResponse>() {

            @Override
            public void call(final Subscriber<? super MApiResponse> subscriber) {
                mapiService.exec(request, new RequestListener2() {

                    @Override
                    public void onRequestFailed(Request2 req, Response2 res) {
                        deliverError((MApiRequestSpec) req, (MApiResponse) res);
                    }

                    @Override
                    public void onRequestFinish(Request2 req, Response2 res) {
                        deliver((MApiRequestSpec) req, (MApiResponse) res);
                    }


                    public void deliver(MApiRequestSpec spec, MApiResponse response) {
                        // Only DPObject results are cached, because buildCacheResponse serialises
                        // the result with DPObject.toByteArray. The record is posted before
                        // onNext, and the save runs later on the background looper instead of on
                        // the callback thread.
                        if (response.result() instanceof DPObject) {
                            resultHandler.sendMessage(resultHandler.obtainMessage(0,new CacheRecord(buildCacheRequest(spec), buildCacheResponse(response))));
                        }
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }

                    public void deliverError(MApiRequestSpec spec, MApiResponse response) {
                        subscriber.onError(new MapiException(response));
                    }
                });
            }
        });
    }

    /**
     * Converts a cache hit back into an MApiResponse. The header map becomes a NameValuePair list,
     * which is empty when no headers were stored. The result is decoded from resultData with
     * MapiProtocol.getResult, or left null when there are no result bytes.
     */
    private MApiResponse buildResponse(CacheResponse cacheResponse) {
        List<NameValuePair> headerPairs = new ArrayList<NameValuePair>();

        if (cacheResponse.headers() != null) {
            for (Map.Entry<String, String> header : cacheResponse.headers().entrySet()) {
                headerPairs.add(new BasicNameValuePair(header.getKey(), header.getValue()));
            }
        }
        Object result = null;
        if (cacheResponse.resultData() != null) {
            result = MapiProtocol.getResult(cacheResponse.resultData());
        }
        return new BasicMApiResponse(cacheResponse.statusCode(), result, headerPairs, cacheResponse.rawData(),
                cacheResponse.error(), true, cacheResponse.lastModified());
    }

    /**
     * Does the reverse of buildResponse for a fresh network response. Headers go into a HashMap,
     * so a repeated header name keeps only its last value; for example, two pairs named X leave
     * one entry. The result must be a DPObject, which deliver checks before calling.
     */
    private CacheResponse buildCacheResponse(MApiResponse response) {
        HashMap<String, String> headers = new HashMap<String, String>();
        if (response.headers() != null) {
            for (NameValuePair h : response.headers()) {
                headers.put(h.getName(), h.getValue());
            }
        }
        return new CacheResponse(response.statusCode(),
                ((DPObject) response.result()).toByteArray(), headers, response.rawData(), response.error(),
                response.getTimestamp(), 0);

    }

    /**
     * Builds the cache key from URL, method, headers, body, timeout and mapped cache type. The
     * same builder serves both lookup and save, so the two keys agree. As in buildCacheResponse, a
     * repeated header name keeps its last value.
     */
    private CacheRequest buildCacheRequest(MApiRequestSpec spec) {
        HashMap<String, String> headers = new HashMap<String, String>();
        if (spec.getHeaders() != null) {
            for (Object o : spec.getHeaders()) {
                NameValuePair h = (NameValuePair) o;
                headers.put(h.getName(), h.getValue());
            }
        }
        return new CacheRequest(spec.url(), spec.getMethod(),
                headers, spec.getBody(), spec.getTimeout(), toCacheType(spec.getCacheType()));

    }

    /**
     * Maps each service cache type to the store's type of the same name; null or any unmatched
     * value becomes DISABLED, which sends the request down the network-first branch.
     */
    private CacheType toCacheType(com.dianping.dataservice.mapi.CacheType input) {
        if (input == com.dianping.dataservice.mapi.CacheType.DISABLED) {
            return CacheType.DISABLED;
        } else if (input == com.dianping.dataservice.mapi.CacheType.NORMAL) {
            return CacheType.NORMAL;
        } else if (input == com.dianping.dataservice.mapi.CacheType.HOURLY) {
            return CacheType.HOURLY;
        } else if (input == com.dianping.dataservice.mapi.CacheType.DAILY) {
            return CacheType.DAILY;
        } else if (input == com.dianping.dataservice.mapi.CacheType.CRITICAL) {
            return CacheType.CRITICAL;
        } else if (input == com.dianping.dataservice.mapi.CacheType.SERVICE) {
            return CacheType.SERVICE;
        }
        return CacheType.DISABLED;
    }

    /**
     * Pairs the key and the response so that one Message can carry both to resultHandler.
     */
    private static class CacheRecord {
        CacheRequest request;
        CacheResponse response;

        CacheRecord(CacheRequest request, CacheResponse response) {
            this.request = request;
            this.response = response;
        }
    }

    // writes fresh network responses to the cache off the main thread
    private final Handler resultHandler = new Handler(BackgroundLooper.getLooper()) {
        // Runs on the BackgroundLooper thread, where queued saves are handled one at a time in
        // posting order.
        public void handleMessage(Message msg) {
            if(msg.getData() != null){
                CacheRecord cr = (CacheRecord) msg.obj;
                cacheStore.save(cr.request, cr.response);
            }
        }
    };

    /**
     * Carries the failed MApiResponse, so requestWithCache can tell a service failure from other
     * errors for the CRITICAL fallback and sendRequest can hand that response to the listener.
     */
    class MapiException extends Exception {
        MApiResponse resp;

        public MapiException(MApiResponse resp) {
            this.resp = resp;
        }
    }
}
