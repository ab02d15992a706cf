/*
 * Serializes one performance measurement held by an MRNMetricsReporter into the payload
 * MetricsModel expects. The reporter supplies event type, page name, value and custom params.
 * convertToJson adds device and app attributes read through an Application context found by
 * reflection, then wraps everything as one entry of a "metrics" array. Reporter fields are read
 * when serialization runs, not when the event is built.
 */
package com.meituan.android.mrn.monitor.metrics;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.hotel.android.compat.bean.CityBean;
import com.meituan.hotel.android.compat.geo.GeoProvider;
import com.meituan.hotel.android.compat.geo.GeoService;
import com.meituan.metrics.model.MetricsModel;
import com.meituan.metrics.util.MetricsJSONHelper;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mrnmetrics上报的model（目前仅支持单一数据上报，不支持多项数据上报）
 */
public class MRNBaseEvent extends MetricsModel {

    static {
        PaladinResources.record("08ae46f52497cae9f370763ea026ab16");
    }

    private static final String TAG = MRNBaseEvent.class.getName();

    //格式化浮点数
    protected static final DecimalFormat df = new DecimalFormat("#.##");

    //mrn上报页面性能
    private MRNMetricsReporter metricsReporter;


    /**
     * Requires a non-null reporter; null throws RuntimeException, so each getter below reads real
     * reporter data.
     */
    public MRNBaseEvent(MRNMetricsReporter metricsReporter) {

        this.metricsReporter = metricsReporter;

        if (metricsReporter == null) {
            throw new RuntimeException("mrnMetricsInfo should not be null");
        }
    }

    @Override
    public String getEventType() {
        return "default";
    }

    @Override
    public void convertToJson(JSONObject json) throws JSONException {
        //指标数组
        JSONArray metrics = new JSONArray();
        JSONObject metricObject = null;

        //指标属性
        metricObject = new JSONObject();
        metricObject.put("pageName", getPageName());

        // Common attributes are added only when the Application context resolves; otherwise the
        // metric carries just pageName and custom params.
        Context context = getApplicationContext();
        if (context != null) {
            // A JSONException here is printed and skips the remaining common attributes, but
            // serialization goes on.
            try {
                //上报公共属性
                metricObject.put("platform", "android");
                //操作系统版本
                metricObject.put("system_version", Build.VERSION.RELEASE);
                //当前城市名称
                metricObject.put("city_name", obtainCityName(context));
                //app构建类型
                metricObject.put("build_type", obtainAppBuildType(context));
                //mrn-core版本
                metricObject.put("mrn_version", "2.3.9.33");
                //环境信息
                metricObject.put("env", Environments.APP_ONLINE ? "prod" : "dev");
                metricObject.put("network_type", AppProvider.instance().getNetworkStatus());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //业务自定义属性
        if (metricsReporter != null && metricsReporter.params != null) {
            // Custom params are written after the common attributes, so a param keyed "platform"
            // or "env" replaces the built-in value.
            for (Map.Entry<String, Object> entry : metricsReporter.params.entrySet()) {
                metricObject.put(entry.getKey(), entry.getValue());
            }
        }
        // The value keeps at most two decimals, e.g. 3.14159 becomes "3.14" and 2.0 becomes "2".
        metrics.put(MetricsJSONHelper.buildMetric(getLocalEventType(), df.format(getMetricValue()), metricObject, ts));

        json.put("metrics", metrics);
    }

    @Override
    public String getLocalEventType() {
        return metricsReporter == null ? "" : metricsReporter.eventType;
    }

    @Override
    public String getPageName() {
        return metricsReporter == null ? "" : metricsReporter.pageName;
    }

    @Override
    public double getMetricValue() {
        return metricsReporter == null ? 0 : metricsReporter.value;
    }

    /**
     * Resolves the Application through ActivityThread.currentApplication by reflection; any
     * failure, including a null Application, is printed and yields null.
     */
    private Context getApplicationContext() {
        Context context = null;
        Application app = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method m = activityThread.getDeclaredMethod("currentApplication");
            app = (Application) m.invoke(null);
            context = app.getApplicationContext();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return context;
    }

    /**
     * Falls back to "unknown" when the geo service or the city for the located ID is missing, or
     * when the lookup throws.
     */
    private String obtainCityName(Context context) {
        String cityName = "unknown";
        try {
            GeoService geoService = GeoProvider.getInstance(context);
            if (geoService != null && geoService.getCity(geoService.getLocationCityID()) != null) {
                CityBean city = geoService.getCity(geoService.getLocationCityID());
                if (city != null) {
                    cityName = city.cityName;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return cityName;
    }

    private String obtainAppBuildType(Context context) {
        String buildType = "release";
        // Reports "debug" when the installed app has FLAG_DEBUGGABLE set, otherwise "release".
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            buildType = "debug";
        }
        return buildType;
    }

}
