/*
 * Shared base for route searches. It holds the context, callback and current call, and implements
 * synchronous execution, callback-based execution and cancellation. A subclass supplies
 * generateCall(), which must assign innerCall from the query; execute and executeAsync call it
 * first and then run whatever innerCall holds. The nested Query carries the origin, destination,
 * waypoint and extension strings that every routing request shares.
 */
package com.sankuai.meituan.mapsdk.services.route;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sankuai.meituan.mapsdk.mapcore.config.BaseBean;
import com.sankuai.meituan.mapsdk.mapcore.utils.MTMapException;
import com.sankuai.meituan.mapsdk.services.SearchCallback;
import com.sankuai.meituan.mapsdk.services.SearchRequest;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

import java.io.IOException;

public abstract class AbstractRoutingSearch<T, B extends AbstractRoutingSearch.Query> extends SearchRequest<T, B> {

    protected Context context;
    protected SearchCallback<T> callback;
    protected Call<BaseBean<T>> innerCall;

    public AbstractRoutingSearch(@NonNull Context context, @NonNull B query) {
        super(query);
        this.context = context.getApplicationContext();
    }

    /**
     * Returns void, so unlike PoiSearch.setCallback it cannot be chained.
     */
    public void setCallback(SearchCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * An IOException becomes an MTMapException that carries only its message. On success the
     * result is unwrapped from the BaseBean body.
     */
    @Override
    public T execute() throws MTMapException {
        generateCall();
        Response<BaseBean<T>> response;
        try {
            response = innerCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
            throw new MTMapException(e.getMessage());
        }
        return response.body().getResult();
    }

    @Override
    public void executeAsync() {
        // generateCall runs before the callback check, so without a callback a call object is
        // still built but never enqueued.
        generateCall();
        if (callback != null) {
            innerCall.enqueue(new Callback<BaseBean<T>>() {
                @Override
                public void onResponse(Call<BaseBean<T>> call, Response<BaseBean<T>> response) {
                    if (callback != null) {
                        BaseBean<T> resultBaseBean = response.body();
                        callback.onSuccess(resultBaseBean.getResult());
                    }
                }

                @Override
                public void onFailure(Call<BaseBean<T>> call, Throwable throwable) {
                    // Only the throwable's message reaches the callback, through the error code
                    // and message of MTMapException; no stack trace is printed here.
                    if (callback != null) {
                        MTMapException e = new MTMapException(throwable.getMessage());
                        callback.onError(e.getErrorCode(), e.getErrorMsg());
                    }
                }
            });

        } else {
            try {
                throw new MTMapException("路径检索回调方法不存在");
            } catch (MTMapException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancel() {
        // Calls cancel even on a call that was already cancelled, whereas PoiSearch checks
        // isCanceled first.
        if (innerCall != null) {
            innerCall.cancel();
        }
    }

    /**
     * Must assign innerCall, because execute and executeAsync use it right after this returns.
     */
    protected abstract void generateCall();

    /**
     * Protected, so it is reached through subclasses such as DrivingSearch.Query. Its setters
     * return void and do not chain.
     */
    protected static class Query extends QueryParams {
        protected String origin;
        protected String destination;
        protected String wayPoints;
        protected String extensions;

        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public String getDestination() {
            return destination;
        }

        public void setDestination(String destination) {
            this.destination = destination;
        }

        public String getWayPoints() {
            return wayPoints;
        }

        public void setWayPoints(String wayPoints) {
            this.wayPoints = wayPoints;
        }

        public String getExtensions() {
            return extensions;
        }

        public void setExtensions(String extensions) {
            this.extensions = extensions;
        }
    }
}
