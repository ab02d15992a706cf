/*
 * Looks up an address through the search service, either blocking or through a callback. Both
 * execute and executeAsync first run call(), which builds a new request from query.address through
 * SearchManager.geo and stores it in innerCall. The answer is the result taken from the BaseBean
 * body. A failure becomes an MTMapException, which execute throws and the async path passes to the
 * callback's onError as a code and a message.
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
import java.util.List;
import java.util.Map;

public class GeoCodeSearch extends SearchRequest<List<GeoCodeResult>, GeoCodeSearch.Query> {

    private Context context;

    /**
     * This field is replaced on every execute or executeAsync, so cancel only reaches the request
     * made most recently.
     */
    private Call<BaseBean<List<GeoCodeResult>>> innerCall;

    private SearchCallback<List<GeoCodeResult>> callback;

    static {
        b.a("6c8521e40c474d6aa7fc4792e85398fd");
    }

    public GeoCodeSearch(@NonNull Context context, @NonNull Query query) {
        super(query);
        this.context = context;
    }

    /**
     * Set this before executeAsync. The response handlers read the field again on delivery, so
     * setting it to null later stops delivery.
     */
    public void setCallback(SearchCallback<List<GeoCodeResult>> callback) {
        this.callback = callback;
    }

    @Override
    public List<GeoCodeResult> execute() throws MTMapException {
        // Runs on the calling thread. An IOException from the request is rethrown as an
        // MTMapException that carries the same message.
        call();
        Response<BaseBean<List<GeoCodeResult>>> response;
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
        // With no callback, the request is built but never sent; the code only prints a stack
        // trace and returns.
        if (callback != null) {
            innerCall.enqueue(new Callback<BaseBean<List<GeoCodeResult>>>() {
                @Override
                public void onResponse(Call<BaseBean<List<GeoCodeResult>>> call, Response<BaseBean<List<GeoCodeResult>>> response) {
                    if (callback != null) {
                        callback.onSuccess(response.body().getResult());
                    }
                }

                @Override
                public void onFailure(Call<BaseBean<List<GeoCodeResult>>> call, Throwable t) {
                    if (callback != null) {
                        // The Throwable's message is wrapped in an MTMapException so that the
                        // callback receives that class's error code and message.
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
        // Does nothing before the first execute, while innerCall is still null, and skips a
        // request that is already cancelled.
        if (innerCall != null && !innerCall.isCanceled()) {
            innerCall.cancel();
        }
    }

    private void call() {
        Map<String, String> params = new HashMap<>();
        // The address is the only parameter sent; an unset address goes into the map as a null
        // value.
        params.put("address", query.address);
        innerCall = SearchManager.geo(context, params);
    }

    // 内部类, 查询请求的入参
    public static class Query extends QueryParams {

        /**
         * 地址
         */
        private String address;

        public String getAddress() {
            return address;
        }

        /**
         * Returns this so that setters can be chained, as in new Query().setAddress(a).
         */
        public Query setAddress(String address) {
            this.address = address;
            return this;
        }
    }
}
