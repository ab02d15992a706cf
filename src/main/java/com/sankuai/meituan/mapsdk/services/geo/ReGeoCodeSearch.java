/*
 * Looks up an address for a coordinate within a radius, for a given scenario. The lookup is either
 * blocking or delivered through a callback. Both execute paths first run call(), which turns the
 * three Query values into string parameters and stores a new SearchManager.revGeo request in
 * innerCall, so cancel acts only on the latest request. A successful response yields the
 * ReGeoCodeResult inside the BaseBean body. A failure becomes an MTMapException, which execute
 * throws and the async path reports through onError.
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

public class ReGeoCodeSearch extends SearchRequest<ReGeoCodeResult, ReGeoCodeSearch.Query> {

    private Context context;

    /**
     * Holds the request built by the most recent execute or executeAsync call.
     */
    private Call<BaseBean<ReGeoCodeResult>> innerCall;

    private SearchCallback<ReGeoCodeResult> callback;

    static {
        b.a("e5c00cf3ad01ffa6e609f9a27f67b122");
    }

    public ReGeoCodeSearch(@NonNull Context context, @NonNull Query query) {
        super(query);
        this.context = context;
    }

    /**
     * Must be set before executeAsync, or that call builds a request without sending it. The
     * handlers check the field again on delivery.
     */
    public void setCallback(SearchCallback<ReGeoCodeResult> callback) {
        this.callback = callback;
    }

    @Override
    public ReGeoCodeResult execute() throws MTMapException {
        call();
        Response<BaseBean<ReGeoCodeResult>> response;
        try {
            // A blocking network call on the caller's thread; an IOException is rethrown as an
            // MTMapException with the same message.
            response = innerCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
            throw new MTMapException(e.getMessage());
        }
        return response.body().getResult();
    }

    public void executeAsync() {
        call();
        // Without a callback the request is never enqueued; the code only prints a stack trace.
        if (callback != null) {
            innerCall.enqueue(new Callback<BaseBean<ReGeoCodeResult>>() {
                @Override
                public void onResponse(Call<BaseBean<ReGeoCodeResult>> call, Response<BaseBean<ReGeoCodeResult>> response) {
                    if (callback != null) {
                        callback.onSuccess(response.body().getResult());
                    }
                }

                @Override
                public void onFailure(Call<BaseBean<ReGeoCodeResult>> call, Throwable t) {
                    if (callback != null) {
                        // The Throwable's message is turned into MTMapException's error code and
                        // message for onError.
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
        // Has no effect before any request exists, or when the last request is already cancelled.
        if (innerCall != null && !innerCall.isCanceled()) {
            innerCall.cancel();
        }
    }

    private void call() {
        Map<String, String> params = new HashMap<>();
        params.put("location", query.location);
        // The radius is sent as a decimal string. An unset radius is sent as 0, for example radius
        // 500 becomes "500".
        params.put("radius", String.valueOf(query.radius));
        params.put("scenario", query.scenario);
        innerCall = SearchManager.revGeo(context, params);
    }

    // 内部类, 查询请求的入参
    public static class Query extends QueryParams {
        /**
         * 坐标点
         */
        private String location;

        /**
         * 搜索半径
         */
        private int radius;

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

        public int getRadius() {
            return radius;
        }

        /**
         * There is no range check; the value reaches the request unchanged. Like the other
         * setters, it returns this so that calls can be chained.
         */
        public Query setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public String getScenario() {
            return scenario;
        }

        public Query setScenario(String scenario) {
            this.scenario = scenario;
            return this;
        }
    }
}
