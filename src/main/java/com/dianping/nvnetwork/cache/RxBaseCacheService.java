/*
 * Adapts an ICacheOperate store into an Rx cache service for requests. Each request maps to the
 * key cacheKey(), or to url() when that is empty. exec looks the key up on subscription and lets
 * the subclass's checkCache turn the entry into a Response, removing a stored entry that fails the
 * check. put(Request, Response) saves the body with the current time and the headers as a JSON
 * string.
 */
package com.dianping.nvnetwork.cache;

import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public abstract class RxBaseCacheService implements ICacheOperate, RxCacheService {

    private ICacheOperate cacheOperate;

    public RxBaseCacheService(ICacheOperate cacheOperate) {
        this.cacheOperate = cacheOperate;
    }

    @Override
    public Observable<Response> exec(final Request req) {
        return Observable.create(new Observable.OnSubscribe<Cache>() {
            @Override
            public void call(Subscriber<? super Cache> subscriber) {
                // The lookup runs on the subscribing thread for each subscription. A miss is still
                // emitted as null, so checkCache must accept a null Cache.
                String key = TextUtils.isEmpty(req.cacheKey()) ? req.url() : req.cacheKey();
                subscriber.onNext(cacheOperate.get(key));
                subscriber.onCompleted();
            }
        }).map(new Func1<Cache, Response>() {
            @Override
            public Response call(Cache cache) {
                Response response = checkCache(req, cache);
                // 缓存有问题，直接删除
                if (cache != null && response.isSuccess() == false) {
                    remove(req);
                }
                return response;
            }
        });
    }

    @Override
    public Cache get(String key) {
        return cacheOperate.get(key);
    }

    @Override
    public int put(Cache cache) {
        return cacheOperate.put(cache);
    }

    @Override
    public void remove(String key) {
        cacheOperate.remove(key);
    }

    @Override
    public boolean put(Request request, Response response) {
        // Returns false without storing when there is no body. Otherwise it returns true only when
        // the store's put returns a positive code.
        if (request == null || response == null || response.result() == null) {
            return false;
        }
        String key = TextUtils.isEmpty(request.cacheKey()) ? request.url() : request.cacheKey();
        return put(new Cache(key, response.result(), System.currentTimeMillis(), headerListToJsonString(response.headers()))) > 0;
    }

    @Override
    public void remove(Request request) {
        remove(TextUtils.isEmpty(request.cacheKey()) ? request.url() : request.cacheKey());
    }

    @Override
    public void clear() {
        cacheOperate.clear();
    }

    protected HashMap<String, String> jsonStringToHeaderList(String headerJson) {
        if (headerJson == null)
            return null;
        HashMap<String, String> headerlist = new HashMap<String, String>();
        try {
            JSONObject jo = new JSONObject(headerJson);
            Iterator<String> iterator = jo.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                headerlist.put(key, jo.getString(key));
            }
        } catch (JSONException e) {
            // Malformed JSON becomes a RuntimeException, and inside exec's map it reaches the
            // subscriber as an error.
            throw new RuntimeException(e);
        }
        return headerlist;
    }

    protected String headerListToJsonString(HashMap<String, String> headerList) {
        if (headerList == null)
            return null;
        JSONObject jo = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : headerList.entrySet()) {
                // Names are lowercased, so "Content-Type" is stored as "content-type". Names that
                // differ only in case collapse into one entry, and the last one iterated wins.
                String key = entry.getKey().toLowerCase();
                jo.put(key, entry.getValue());
            }
        } catch (JSONException e) {
        }
        return jo.toString();
    }

    protected abstract Response checkCache(Request request, Cache cache);
}
