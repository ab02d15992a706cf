/*
 * Driving-route search. generateCall turns a DrivingSearch.Query into request parameters for
 * SearchManager.drivingSearch, and the inherited execute or executeAsync then yield a list of
 * DrivingRoute. The Query adds strategy, tmc and multipath options to the shared origin,
 * destination, waypoints and extensions.
 */
package com.sankuai.meituan.mapsdk.services.route;

import android.content.Context;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.mapsdk.services.base.SearchManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrivingSearch extends AbstractRoutingSearch<List<DrivingRoute>, DrivingSearch.Query> {

    static {
        b.a("60307450ab86f0a89e79b5b2bff5b2ec");
    }

    public DrivingSearch(@NonNull Context context, @NonNull Query query) {
        super(context, query);
    }

    @Override
    protected void generateCall() {
        Map<String, String> uriParams = new HashMap<>();
        uriParams.put("origin", query.getOrigin());
        uriParams.put("destination", query.getDestination());
        // mode is fixed to DRIVING for this search type, whatever the query holds.
        uriParams.put("mode", "DRIVING");
        uriParams.put("strategy", query.getStrategy());
        uriParams.put("wayPoints", query.getWayPoints());
        uriParams.put("extensions", query.getExtensions());
        // The two booleans always get "true" or "false", while the string parameters above stay
        // null when their query fields are unset.
        uriParams.put("tmc", String.valueOf(query.isTmc()));
        uriParams.put("multipath", String.valueOf(query.isMultipath()));
        innerCall = SearchManager.drivingSearch(context, uriParams);
    }

    /**
     * The fields here are public as well as reachable through getters and setters, and the setters
     * return void.
     */
    public static class Query extends AbstractRoutingSearch.Query {
        /**
         * 规划策略
         */
        public String strategy;

        public String getStrategy() {
            return strategy;
        }

        public void setStrategy(String strategy) {
            this.strategy = strategy;
        }

        /**
         * 是否携带路况信息
         */
        public boolean tmc;

        /**
         * 是否多路线返回
         */
        public boolean multipath;

        public boolean isTmc() {
            return tmc;
        }

        public void setTmc(boolean tmc) {
            this.tmc = tmc;
        }

        public boolean isMultipath() {
            return this.multipath;
        }

        public void setMultipath(boolean multipath) {
            this.multipath = multipath;
        }
    }
}
