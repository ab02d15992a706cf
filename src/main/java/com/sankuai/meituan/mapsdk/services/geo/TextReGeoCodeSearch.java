/*
 * Gets a plain-text address string for a coordinate and a scenario, either blocking or through a
 * callback. Both execute paths first run call(), which builds a new SearchManager.textReGeo
 * request from location and scenario and stores it in innerCall, so cancel reaches only the latest
 * request. The string inside the BaseBean body is the result. Failures become an MTMapException,
 * which execute throws and the async path passes to onError as a code and a message.
 */
package com.sankuai.meituan.mapsdk.services.geo;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.mapcore.config.BaseBean;
import com.sankuai.meituan.mapsdk.mapcore.utils.MTMapException;
import com.sankuai.meituan.mapsdk.services.SearchCallback;
import com.sankuai.meituan.mapsdk.services.SearchRequest;
import com.sankuai.meituan.mapsdk.services.base.SearchManager;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TextReGeoCodeSearch extends SearchRequest<String, TextReGeoCodeSearch.Query> {

    private Context context;

    /**
     * This field is replaced on every execute or executeAsync call.
     */
    private Call<BaseBean<String>> innerCall;

    private SearchCallback<String> callback;

    static {
        b.a("b3db18c47b4ebb7a19ce34edeeca14f5");
    }

    public TextReGeoCodeSearch(@NonNull Context context, @NonNull Query query) {
        super(query);
        this.context = context;
    }

    /**
     * Needed before executeAsync. The response handlers read this field again on delivery, so
     * clearing it later stops delivery.
     */
    public void setCallback(SearchCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public String execute() throws MTMapException {
        // call() must come first, because it creates the request that is executed here; an
        // IOException is rethrown as an MTMapException.
        call();
        Response<BaseBean<String>> response;
        try {
            response = innerCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
            throw new MTMapException(e.getMessage());
        }
        return response.body().getResult();
    }

    public void executeAsync() {
        call();
        // Without a callback the request is built but not enqueued, and only a stack trace is
        // printed.
        if (callback != null) {
            innerCall.enqueue(new Callback<BaseBean<String>>() {
                @Override
                public void onResponse(Call<BaseBean<String>> call, Response<BaseBean<String>> response) {
                    if (callback != null) {
                        callback.onSuccess(response.body().getResult());
                    }
                }

                @Override
                public void onFailure(Call<BaseBean<String>> call, Throwable t) {
                    if (callback != null) {
                        // Wraps the failure message so that the callback receives MTMapException's
                        // error code and message.
                        MTMapException e = new MTMapException(t.getMessage());
                        callback.onError(e.getErrorCode(), e.getErrorMsg());
                    }
                }
            });
        } else {
            try {
                throw new MTMapException("地理编码搜索回调不能存在");
            } catch (MTMapException e) {
                e.printStackTrace();
            }
        }
    }

    public void cancel() {
        // Skips when no request has been built yet or when the last one is already cancelled.
        if (innerCall != null && !innerCall.isCanceled()) {
            innerCall.cancel();
        }
    }

    private void call() {
        Map<String, String> params = new HashMap<>();
        // Only location and scenario are sent, and no radius; unset values go into the map as
        // null.
        params.put("location", query.location);
        params.put("scenario", query.scenario);
        innerCall = SearchManager.textReGeo(context, params);
    }

    // 内部类, 查询请求的入参
    public static class Query extends QueryParams {

        /**
         * 坐标点
         */
        private String location;

        /**
         * 业务场景
         */
        private String scenario;

        public String getLocation() {
            return location;
        }

        public Query setLocation(String location) {
            this.location = location;
            return this;
        }

        public String getScenario() {
            return scenario;
        }

        /**
         * Returns this so that calls can be chained with setLocation.
         */
        public Query setScenario(String scenario) {
            this.scenario = scenario;
            return this;
        }
    }
}
