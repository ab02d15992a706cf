package com.dianping.babel.cache;

import android.content.Context;

import com.dianping.babel.CacheRequest;
import com.dianping.babel.CacheResponse;
import com.dianping.babel.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * MApiClient's response cache: answers are kept on disk by RxDPNetworkCacheService (CRITICAL in
 * its own directory), and a query emits whether the stored answer is fresh for the request.
 */
public class CacheStore {
    private final RxCacheService cacheService;

    public CacheStore(Context context) {
        this.cacheService = new RxDPNetworkCacheService(context);
    }

    public Observable<CacheResponse> query(CacheRequest request) {
        return cacheService.exec(request.toRequest()).map(new Func1<Response, CacheResponse>() {
            @Override
            public CacheResponse call(Response response) {
                return CacheResponse.fromCache(response);
            }
        });
    }

    public boolean save(CacheRequest request, CacheResponse response) {
        return cacheService.put(request.toRequest(), new Response(response.statusCode(), response.resultData(),
                response.headers(), response.rawData(), response.error(), false, response.lastModified()));
    }
}
