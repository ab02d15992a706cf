/*
 * Runs a POI search through SearchManager, either blocking or through a callback. Both execute and
 * executeAsync first call call(), which turns the Query fields into a string map of request
 * parameters and stores the resulting call in innerCall. cancel acts on whichever call was built
 * last. A new call is built on every execution, so the same PoiSearch can run again after its
 * query is changed. The nested Query is a chaining builder whose zero and empty values decide
 * which parameters are left unset.
 */
package com.sankuai.meituan.mapsdk.services.poi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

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

public class PoiSearch extends SearchRequest<PoiResult, PoiSearch.Query> {

    /**
     * Keeps the application context rather than the one passed in, so this object holds no
     * reference to a shorter-lived context such as an Activity.
     */
    private Context context;
    private SearchCallback<PoiResult> callback;
    /**
     * call() replaces this at each execute or executeAsync. It is null until the first of these
     * runs, which is why cancel checks for null.
     */
    private Call<BaseBean<PoiResult>> innerCall;

    static {
        b.a("3235c52a61513e07229468fdfc3c708a");
    }

    public PoiSearch(@NonNull Context context, @NonNull PoiSearch.Query query) {
        super(query);
        this.context = context.getApplicationContext();
    }

    /**
     * Returns this so the setup can be chained, e.g. new PoiSearch(ctx,
     * q).setCallback(cb).executeAsync().
     */
    public PoiSearch setCallback(SearchCallback<PoiResult> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Runs the call synchronously on the calling thread. An IOException is logged and rethrown as
     * an MTMapException that carries only its message. On success the result is unwrapped from the
     * BaseBean in the response body.
     */
    @Override
    public PoiResult execute() throws MTMapException {
        call();
        Response<BaseBean<PoiResult>> response;
        try {
            response = innerCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
            throw new MTMapException(e.getMessage());
        }
        return response.body().getResult();
    }

    /**
     * The call is built even when no callback is set. In that case nothing is enqueued, and only
     * the stack trace of a locally thrown MTMapException is printed, so the caller gets no result
     * or error.
     */
    @Override
    public void executeAsync() {
        call();
        if (callback != null) {
            innerCall.enqueue(new Callback<BaseBean<PoiResult>>() {
                @Override
                public void onResponse(Call<BaseBean<PoiResult>> call, Response<BaseBean<PoiResult>> response) {
                    // callback is read again here because setCallback may have replaced it, or set
                    // it to null, between enqueue and the response.
                    if (callback != null) {
                        BaseBean<PoiResult> resultBaseBean = response.body();
                        callback.onSuccess(resultBaseBean.getResult());
                    }
                }

                @Override
                public void onFailure(Call<BaseBean<PoiResult>> call, Throwable throwable) {
                    if (callback != null) {
                        throwable.printStackTrace();
                        // The throwable is wrapped in MTMapException, and the callback receives
                        // that exception's error code and message rather than the throwable
                        // itself.
                        MTMapException e = new MTMapException(throwable.getMessage());
                        callback.onError(e.getErrorCode(), e.getErrorMsg());
                    }
                }
            });
        } else {
            try {
                throw new MTMapException("poi搜索回调方法不存在");
            } catch (MTMapException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancel() {
        // Skips a call that is already cancelled. Before any execution innerCall is null, and
        // nothing happens.
        if (innerCall != null && !innerCall.isCanceled()) {
            innerCall.cancel();
        }
    }

    /**
     * Builds the parameter map from the current query and assigns innerCall. execute and
     * executeAsync rely on it running first.
     */
    private void call() {
        Map<String, String> uriParams = new HashMap<>();
        uriParams.put("keyword", query.keyword);
        uriParams.put("location", query.location);
        uriParams.put("city", query.city);
        uriParams.put("region", query.region);
        uriParams.put("scenario", query.scenario);
        // A radius of 0 stores null under the key instead of "0": radius 1000 gives "1000", while
        // radius 0 gives null. pagesize and page below follow the same rule.
        uriParams.put("radius", query.radius == 0 ? null : String.valueOf(query.radius));
        uriParams.put("orderby", query.orderby);
        // citylimit always gets a value, "true" or "false", because a boolean has no unset state.
        uriParams.put("citylimit", String.valueOf(query.citylimit));
        uriParams.put("pagesize", query.pageSize == 0 ? null : String.valueOf(query.pageSize));
        uriParams.put("page", query.page == 0 ? null : String.valueOf(query.page));
        // advancedfilter wins when it is non-empty, and the deprecated pair is then ignored.
        // Otherwise the pair becomes one "filter" value only if both parts are non-empty, e.g.
        // name "category" and value "food" give "category=food".
        if(!TextUtils.isEmpty(query.advancedfilter)) {
            uriParams.put("advancedfilter", query.advancedfilter);
        } else if(!TextUtils.isEmpty(query.filterName) && !TextUtils.isEmpty(query.filterValue)) {
            uriParams.put("filter", query.filterName + "=" + query.filterValue);
        }
        innerCall = SearchManager.poiSearch(context, uriParams);
    }

    /**
     * Each setter returns this Query so calls can be chained. PoiSearch.call() reads the fields
     * directly rather than through the getters.
     */
    public static class Query extends QueryParams {
        /**
         * 搜索关键词
         */
        private String keyword;
        /**
         * 中心点坐标
         */
        private String location;

        /**
         * 城市
         */
        private String city;

        /**
         * 城市区划
         */
        private String region;

        /**
         * 场景
         */
        private String scenario;

        /**
         * 检索半径，为0时不传
         */
        private int radius;

        /**
         * 排序类型
         */
        private String orderby;

        /**
         * 是否严格限制在当前城市
         */
        private boolean citylimit;

        /**
         * 分页大小，为0时不传
         */
        private int pageSize;

        /**
         * 分页码，为0时不传
         */
        private int page;

        /**
         * 高级筛选，设置后忽略 filterName 与 filterValue
         */
        private String advancedfilter;

        /**
         * 筛选属性名, 已废弃
         */
        @Deprecated
        private String filterName;

        /**
         * 筛选属性值，已废弃
         */
        @Deprecated
        private String filterValue;

        public boolean isCitylimit() {
            return citylimit;
        }

        public Query setCitylimit(boolean citylimit) {
            this.citylimit = citylimit;
            return this;
        }

        public String getKeyword() {
            return keyword;
        }

        public Query setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public String getLocation() {
            return location;
        }

        public Query setLocation(String location) {
            this.location = location;
            return this;
        }

        public String getCity() {
            return city;
        }

        public Query setCity(String city) {
            this.city = city;
            return this;
        }

        public String getRegion() {
            return region;
        }

        public Query setRegion(String region) {
            this.region = region;
            return this;
        }

        public String getScenario() {
            return scenario;
        }

        public Query setScenario(String scenario) {
            this.scenario = scenario;
            return this;
        }

        public int getRadius() {
            return radius;
        }

        public Query setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public String getOrderby() {
            return orderby;
        }

        public Query setOrderby(String orderby) {
            this.orderby = orderby;
            return this;
        }

        public int getPageSize() {
            return pageSize;
        }

        public Query setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public int getPage() {
            return page;
        }

        public Query setPage(int page) {
            this.page = page;
            return this;
        }

        public Query setAdvancedfilter(String advancedfilter) {
            this.advancedfilter = advancedfilter;
            return this;
        }

        @Deprecated
        public Query setFilter(String filterName, String filterValue) {
            this.filterName = filterName;
            this.filterValue = filterValue;
            return this;
        }

        /**
         * Returns a new two-element array of name then value; both are null if setFilter was never
         * called.
         */
        @Deprecated
        public String[] getFilter() {
            return new String[]{filterName, filterValue};
        }
    }
}
