package com.meituan.android.common.statistics.channel;

import android.text.TextUtils;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The environment values sent with every event: the ones the SDK sets itself (msid, lch, pushid,
 * dpid, ...) and, read at each call, the ones the app's {@link AbsEnvironment} gives.
 */
public class DefaultEnvironment {

    private final Map<String, String> values = new HashMap<>();
    private AbsEnvironment appEnvironment;

    public DefaultEnvironment() {
    }

    public DefaultEnvironment(AbsEnvironment appEnvironment) {
        this.appEnvironment = appEnvironment;
    }

    public synchronized void setEnvironment(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /**
     * All values: the app's, then the ones set here on top of them.
     */
    public synchronized Map<String, String> getEnvironment() {
        Map<String, String> env = new HashMap<>();
        AbsEnvironment app = appEnvironment;
        if (app != null) {
            try {
                putIfSet(env, "lch", app.getLch());
                putIfSet(env, "ch", app.getCh());
                putIfSet(env, "imsi", app.getImsi());
                putIfSet(env, "mno", app.getMno());
                putIfSet(env, "lng", app.getLng());
                putIfSet(env, "lat", app.getLat());
                putIfSet(env, "pushid", app.getPushId());
                putIfSet(env, "subcid", app.getSubcid());
                putIfSet(env, "dpid", app.getDPID());
                putIfSet(env, "uid", app.getUid());
                putIfSet(env, "city_id", app.getCityId());
                putIfSet(env, "ps", app.getPs());
                putIfSet(env, "local_source", app.getLocalSource());
                putIfSet(env, "app", app.getAppName());
                putIfSet(env, "login_type", app.getLoginType());
            } catch (Exception ignored) {
                // a value the app can't give yet is left out
            }
        }
        env.putAll(values);
        return env;
    }

    private static void putIfSet(Map<String, String> env, String key, String value) {
        if (value != null) {
            env.put(key, value);
        }
    }
}
