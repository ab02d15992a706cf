/*
 * Reads the "sharkWhaleConfig" entry from the Luban config source once NVLinker is ready, and
 * reads it again whenever that entry changes. Both the first read and each change notification
 * pass the JSON text to applyConfig. applyConfig copies every known key, or its default, into
 * IdleSharkConfig and then commits. An atomic flag makes the first read and the callback
 * registration happen at most once. Parse errors are logged rather than thrown.
 */
package dianping.com.idleshark;

import android.text.TextUtils;

import com.dianping.nvtunnelkit.logger.TunnelLogger;
import com.google.gson.JsonObject;

import dianping.com.nvlinker.NVLinker;
import dianping.com.nvlinker.stub.ILuban;
import dianping.com.nvlinker.stub.ILubanChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharkConfigLoader {
    /**
     * Set only by the compareAndSet below and never reset, so the first read and the registration
     * run at most once.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static void initLubanConfig() {
        // Returning here leaves the flag false, so a call made after NVLinker is initialized can
        // still do the first read.
        if (!NVLinker.isLinkerInit()) {
            TunnelLogger.debug("IdleShark/Luban", "initLubanReadConfig -> NVLinker is not init.");
            return;
        }
        // Cheap exit for repeat calls; if two threads get past this check together, the
        // compareAndSet below still lets only one of them through.
        if (initialized.get()) {
            return;
        }
        if (initialized.compareAndSet(false, true)) {
            ILuban luban = NVLinker.getLuban();
            if (luban == null) {
                TunnelLogger.debug("IdleShark/Luban", "initLubanReadConfig -> luban is null.");
            } else {
                JsonObject jsonConfig = luban.get("sharkWhaleConfig");
                if (jsonConfig == null || jsonConfig.isJsonNull()) {
                    TunnelLogger.debug("IdleShark/Luban", "initLubanReadConfig -> json is null.");
                } else {
                    try {
                        applyConfig(jsonConfig.toString());
                    } catch (Throwable e) {
                        TunnelLogger.error("IdleShark/Luban", e);
                    }
                }
            }
            // Registered even when Luban or its entry was missing, so a later change to the entry
            // can still apply a config.
            NVLinker.registerLubanCallback("sharkWhaleConfig", configListener);
        }
        TunnelLogger.debug("IdleShark/Luban", "initLubanReadConfig -> sEnableRemoteIdleShark: " + IdleSharkConfig.isEnabled());
    }

    /**
     * Applies only changes for this key that carry a non-null JSON value; errors are logged so
     * onChange never throws back to its caller.
     */
    private static ILubanChangeListener configListener = new ILubanChangeListener() {
        public void onChange(String key, JsonObject jo) {
            TunnelLogger.debug("IdleShark/Luban", "onChange...");
            if (key != null && key.equals("sharkWhaleConfig") && jo != null && !jo.isJsonNull()) {
                try {
                    applyConfig(jo.toString());
                } catch (Throwable e) {
                    TunnelLogger.error("IdleShark/Luban", e);
                }
            }

        }
    };

    /**
     * Any key that is absent falls back to its default, so a partial config resets missing
     * settings instead of keeping earlier values. Only a completely empty object leaves everything
     * untouched and skips commit. Parse errors are thrown to the caller, which logs them.
     */
    private static void applyConfig(String json) throws Exception {
        JSONObject jo = new JSONObject(json);
        if (jo.length() == 0) {
            return;
        }

        IdleSharkConfig.setIdleSharkEnabled(jo.optBoolean("enableIdleShark", false));
        JSONArray jsonArray = jo.optJSONArray("uploadFailoverUrls");
        // An absent array yields an empty list, which clears earlier failover URLs. Unlike
        // parseUrlList, entries are read with getString and empty strings are kept, and an
        // unreadable entry throws out of applyConfig before commit is reached.
        List<String> failoverUrlList = new ArrayList();
        if (jsonArray != null) {
            failoverUrlList.clear();
            for (int i = 0; i < jsonArray.length(); ++i) {
                failoverUrlList.add(jsonArray.getString(i));
            }
        }
        IdleSharkConfig.setUploadFailoverUrls(failoverUrlList);
        IdleSharkConfig.setRefuseUrlList(parseUrlList(jo.optJSONArray("refuseUrlList")));

        // optInt also returns the default when the value is present but not numeric, e.g.
        // "timeout.http.2G": "fast" gives 30000.
        IdleSharkConfig.setHttp2GTimeout(jo.optInt("timeout.http.2G", 30000));
        IdleSharkConfig.setHttpOtherTimeout(jo.optInt("timeout.http.other", 25000));
        IdleSharkConfig.setCip2GTimeout(jo.optInt("timeout.cip.2G", 30000));
        IdleSharkConfig.setCipOtherTimeout(jo.optInt("timeout.cip.other", 25000));
        IdleSharkConfig.setDefaultHttpsList(parseUrlList(jo.optJSONArray("defaultHttpsList")));
        IdleSharkConfig.setMaxResponseBodyLength(jo.optInt("max_response_body_length", 5));
        IdleSharkConfig.setMaxBodyLength(jo.optInt("maxbodylength", 5*1024));

        IdleSharkConfig.setFailoverDataUploadEnabled(jo.optBoolean("nt.isFailoverDataUpload", false));
        IdleSharkConfig.setFailoverHttpUploadEnabled(jo.optBoolean("nt.isFailoverHttpUpload", false));

        IdleSharkConfig.setIpv6Whitelist(parseUrlList(jo.optJSONArray("ipv6whitelist")));

        IdleSharkConfig.setBackgroundEnabled(jo.optBoolean("nv.backgroundEnable", false));
        IdleSharkConfig.setHttpStreamingModeEnabled(jo.optBoolean("nv.httpStreamingModeEnable", true));
        IdleSharkConfig.setMaxConnectionCount(jo.optInt("nv.maxConnectionCount", 1));
        IdleSharkConfig.setCloseTunnelWaitTime(jo.optInt("nv.closeTunnelWaitTime", 0));
        IdleSharkConfig.setWaitTunnelTime(jo.optLong("nv.waitTunnelTime", 700));
        IdleSharkConfig.setWaitEncryptTime(jo.optLong("nv.waitEncryptTime", 700));

        IdleSharkConfig.setTunnelKitUploadCatOn(jo.optBoolean("tunnelKitUploadCatOn", false));

        // Runs once, after every setter above has been called.
        IdleSharkConfig.commit();
        if (IdleSharkConfig.isDebugEnabled()) {
            TunnelLogger.error("IdleShark/Luban", "config: " + jo);
        }
        TunnelLogger.debug("IdleShark/Luban", "setConfig -> sEnableRemoteIdleShark: " + IdleSharkConfig.isEnabled());
    }


    /**
     * Builds a fresh list and skips entries that optString turns into empty strings, e.g. ["a",
     * "", 5] gives ["a", "5"]; a null array gives an empty list.
     */
    private static List<String> parseUrlList(final JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                final String s = array.optString(i);
                if (!TextUtils.isEmpty(s)) {
                    list.add(s);
                }
            }
        }
        return list;
    }
}
