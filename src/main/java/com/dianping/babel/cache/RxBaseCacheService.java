/*
 * Adapts an ICacheOperate into a request/response cache. Entries are stored under the request URL
 * plus "_new", with the response body as data, the current time, and the headers as a JSON string.
 * exec reads the entry inside an Observable, lets the subclass's checkCache turn it into a
 * Response, and deletes the stored entry when one existed but checkCache reports failure. The
 * key-based methods pass straight through to the wrapped ICacheOperate.
 */
package com.dianping.babel.cache;

import com.dianping.babel.Request;
import com.dianping.babel.Response;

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
                // The lookup runs only when subscribed, and a miss is emitted as null, which
                // checkCache must accept.
                subscriber.onNext(cacheOperate.get(req.url() + "_new"));
                subscriber.onCompleted();
            }
        }).map(new Func1<Cache, Response>() {
            @Override
            public Response call(Cache cache) {
                Response response = checkCache(req, cache);
                // An entry that checkCache rejects, such as a stale one, is deleted, so the next
                // exec sees a miss.
                if (cache != null && !response.isSuccess()) {
                    remove(req);
                }
                return response;
            }
        });
    }

    /**
     * Receives the stored entry or null and must return a non-null Response, because exec calls
     * isSuccess on it.
     */
    protected abstract Response checkCache(Request req, Cache cache);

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
        // A response without a body is never stored; the result is also false when the inner put
        // returns 0, so a failed disk write reports false even though memory holds the entry.
        if (request == null || response == null || response.result() == null) {
            return false;
        }

        return put(new Cache(request.url() + "_new", response.result(), System.currentTimeMillis(), headerListToJsonString(response.headers()))) > 0;
    }

    @Override
    public void remove(Request request) {
        // The "_new" suffix must match the key used by exec and put, or the wrong entry is
        // targeted.
        remove(request.url() + "_new");
    }

    @Override
    public void clear() {
        cacheOperate.clear();
    }

    /**
     * A null string gives null, and malformed JSON is rethrown as RuntimeException.
     */
    protected HashMap<String, String> jsonStringToHeaderList(String str) {
        if (str == null) {
            return null;
        }

        HashMap<String,String> headers = new HashMap<>();
        try {
            JSONObject json = new JSONObject(str);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = json.getString(key);
                headers.put(key, value);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return headers;
    }

    protected String headerListToJsonString(HashMap<String, String> headers) {
        if (headers == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry: headers.entrySet()) {
                // Header names are lowercased, so a name read back from the cache must be looked
                // up in lower case; names that differ only in case collapse into one, and the last
                // one iterated wins.
                json.put(entry.getKey().toLowerCase(), entry.getValue());
            }
        } catch (JSONException ignored) {

        }
        return json.toString();
    }
}
