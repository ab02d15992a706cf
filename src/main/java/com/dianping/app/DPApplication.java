package com.dianping.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.base.entity.City;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The application as the app's shared code sees it: the running instance and its current city,
 * on top of the services of {@link com.dianping.base.app.DPApplication}.
 */
public class DPApplication extends com.dianping.base.app.DPApplication {

    /** One id for this run of the app, sent with its requests and statistics. */
    private final String sessionId = UUID.randomUUID().toString();
    private JSONObject startGaInfo;

    public static DPApplication instance() {
        return (DPApplication) com.dianping.base.app.DPApplication.instance();
    }

    /**
     * The instance, or null before the application is created.
     */
    public static DPApplication _instance() {
        return instance();
    }

    public String sessionId() {
        return sessionId;
    }

    public City city() {
        return cityConfig().city();
    }

    public int cityId() {
        return city().id();
    }

    /**
     * Records how this launch started (its time, and whether it is the first launch of this
     * version) for the start statistics; {@link #startInfo()} hands it out.
     */
    public void initStartGaInfo() {
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        int version = DeviceInfo.getVersionCode();
        boolean firstStart = sp.getInt("start_version", -1) != version;
        if (firstStart) {
            sp.edit().putInt("start_version", version).apply();
        }
        JSONObject info = new JSONObject();
        try {
            info.put("startTime", System.currentTimeMillis());
            info.put("firstStart", firstStart);
            info.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startGaInfo = info;
    }

    public JSONObject startInfo() {
        return startGaInfo;
    }
}
