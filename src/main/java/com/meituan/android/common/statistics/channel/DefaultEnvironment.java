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
            // a value the app can't give yet is left out
            try { putIfSet(env, "lch", app.getLch()); } catch (Exception ignored) { }
            try { putIfSet(env, "ch", app.getCh()); } catch (Exception ignored) { }
            try { putIfSet(env, "imsi", app.getImsi()); } catch (Exception ignored) { }
            try { putIfSet(env, "mno", app.getMno()); } catch (Exception ignored) { }
            try { putIfSet(env, "lng", app.getLng()); } catch (Exception ignored) { }
            try { putIfSet(env, "lat", app.getLat()); } catch (Exception ignored) { }
            try { putIfSet(env, "pushid", app.getPushId()); } catch (Exception ignored) { }
            try { putIfSet(env, "subcid", app.getSubcid()); } catch (Exception ignored) { }
            try { putIfSet(env, "dpid", app.getDPID()); } catch (Exception ignored) { }
            try { putIfSet(env, "uid", app.getUid()); } catch (Exception ignored) { }
            try { putIfSet(env, "city_id", app.getCityId()); } catch (Exception ignored) { }
            try { putIfSet(env, "ps", app.getPs()); } catch (Exception ignored) { }
            try { putIfSet(env, "local_source", app.getLocalSource()); } catch (Exception ignored) { }
            try { putIfSet(env, "app", app.getAppName()); } catch (Exception ignored) { }
            try { putIfSet(env, "login_type", app.getLoginType()); } catch (Exception ignored) { }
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
