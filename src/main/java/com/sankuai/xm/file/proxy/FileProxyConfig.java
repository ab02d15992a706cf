/*
 * Keeps one shared instance that chooses the hosts passed to FileProxyHostFilter and whether that
 * filter is enabled. The first init call fixes the environment, sends that environment's built-in
 * host set from HostWhitelists, then sends the extra host set, and marks the instance as
 * initialized. refreshConfig then reads a JSON config string, skips it if it is empty or the same
 * as the last one parsed, and sends the open flag and url list of each entry whose env matches
 * that environment. Until init runs, the environment is release.
 */
package com.sankuai.xm.file.proxy;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.sankuai.xm.file.util.FileLogUtil;
import com.sankuai.xm.matrix.MatrixConfigKeys;
import com.sankuai.xm.matrix.MatrixConfigManager;
import com.sankuai.xm.network.setting.EnvType;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileProxyConfig {
    static {
        b.a("6ae367ad613fc59a038a7e468cd4d12c");
    }

    /**
     * Volatile so that, with the double-checked locking below, other threads see the instance only
     * after it is fully built.
     */
    private static volatile FileProxyConfig instance;
    /**
     * Set only after both host sets have been sent, so later init calls return early and the
     * environment cannot change.
     */
    private volatile boolean initialized = false;
    private EnvType envType = EnvType.ENV_RELEASE;
    /**
     * Starts empty, and empty input returns earlier, so the first non-empty config is always
     * parsed.
     */
    private String lastConfigJson = "";
    /**
     * Copied under the lock on this instance in collectExtraHosts.
     */
    private HashSet<String> extraHosts = new HashSet<>();

    public static FileProxyConfig getInstance() {
        if (instance == null) {
            synchronized (FileProxyConfig.class) {
                if (instance == null) {
                    instance = new FileProxyConfig();
                }
            }
        }
        return instance;
    }

    /**
     * The flag is read without a lock, so init must be called before refreshConfig for entries to
     * match the intended environment.
     */
    public void init(EnvType envType) {
        if (initialized) {
            return;
        }
        this.envType = envType;
        applyEnvHosts();
        applyExtraHosts();
        initialized = true;
    }

    private void applyEnvHosts() {
        HashSet<String> hosts = new HashSet<>();
        collectEnvHosts(hosts, envType);
        FileProxyHostFilter.updateHosts(hosts);
    }

    private void applyExtraHosts() {
        HashSet<String> hosts = new HashSet<>();
        collectExtraHosts(hosts);
        FileProxyHostFilter.updateHosts(hosts);
    }

    /**
     * Reads the "file_config" entries from the remote config and applies the one matching the current environment.
     */
    public void refreshConfig() {
        String configJson = MatrixConfigManager.getInstance().getConfig(MatrixConfigKeys.FILE_CONFIG);
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        // The same string as the last successful parse is skipped, so an unchanged config is not
        // parsed or applied again.
        if (TextUtils.equals(configJson, this.lastConfigJson)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(configJson);
            JSONArray jsonArray = jsonObject.optJSONArray("file_config");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    // A missing or unknown env string maps to release, so such entries apply in
                    // the release environment.
                    EnvType env = parseEnvType(data.optString("env"));
                    if (env == this.envType) {
                        // optString gives an empty string for a missing key, so only the text true
                        // in any letter case turns the filter on.
                        boolean isOpen = data.optString("open").equalsIgnoreCase("true");
                        HashSet<String> hosts = new HashSet<>();
                        JSONArray urlArray = data.optJSONArray("url");
                        if (urlArray != null && urlArray.length() > 0) {
                            for (int j = 0; j < urlArray.length(); j++) {
                                String url = urlArray.getString(j);
                                if (!TextUtils.isEmpty(url)) {
                                    hosts.add(url);
                                }
                            }
                        }
                        // setEnabled is called for each matching entry in array order, so the last
                        // match decides the flag.
                        FileProxyHostFilter.setEnabled(isOpen);
                        FileProxyHostFilter.updateHosts(hosts);
                    }
                }
            }
            // Recorded only when parsing finished without throwing; after an exception the same
            // string is parsed again on the next call.
            this.lastConfigJson = configJson;
        } catch (Exception e) {
            FileLogUtil.logException(e);
        }
    }

    /**
     * The match is case-sensitive: "staging" gives ENV_STAGING, but "Staging" or "prod" gives
     * ENV_RELEASE.
     */
    private EnvType parseEnvType(String envString) {
        if (TextUtils.equals(envString, "dev")) {
            return EnvType.ENV_DEVELOP;
        } else if (TextUtils.equals(envString, "test")) {
            return EnvType.ENV_TEST;
        } else if (TextUtils.equals(envString, "staging")) {
            return EnvType.ENV_STAGING;
        }
        return EnvType.ENV_RELEASE;
    }

    /**
     * A null set does nothing; any environment other than dev, test or staging gets the release
     * hosts.
     */
    private void collectEnvHosts(HashSet<String> hosts, EnvType envType) {
        if (hosts == null) {
            return;
        }
        if (envType == EnvType.ENV_DEVELOP) {
            hosts.addAll(HostWhitelists.devHosts);
        } else if (envType == EnvType.ENV_TEST) {
            hosts.addAll(HostWhitelists.testHosts);
        } else if (envType == EnvType.ENV_STAGING) {
            hosts.addAll(HostWhitelists.stagingHosts);
        } else {
            hosts.addAll(HostWhitelists.releaseHosts);
        }
    }

    private void collectExtraHosts(HashSet<String> hosts) {
        if (hosts == null) {
            return;
        }
        // The lock is on this instance, so another holder of the same lock cannot change
        // extraHosts during the copy.
        synchronized (this) {
            hosts.addAll(extraHosts);
        }
    }
}
