/*
 * Holds the IP speed-test policy for the current environment and stores speed-test results. Policy
 * comes from a JSON string that matrix config returns for one key; loadConfigData applies the
 * entries whose env matches envType, and setEnvType resets to defaults and then queues a reload.
 * All policy reads and writes lock on the singleton instance. Results live in the config file as
 * one JSON array per environment and network type: saveSpeedResult writes them, and getSpeedMap
 * reads them back as an LvsServer-to-speed map.
 */
package com.sankuai.xm.login.ipspeed;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.TextHelper;
import com.sankuai.xm.extendwrapper.ConfigFileWrapper;
import com.sankuai.xm.extendwrapper.MatrixConfigWrapper;
import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;
import com.sankuai.xm.extendwrapper.ThreadPoolWrapper;
import com.sankuai.xm.login.ConfigKeys;
import com.sankuai.xm.login.ImLogger;
import com.sankuai.xm.login.manager.lvs.LvsServer;
import com.sankuai.xm.network.setting.EnvType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class IpSpeedConfig {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile IpSpeedConfig instance;

    // 对应配置中心的数据结构
    private EnvType envType = EnvType.ENV_RELEASE; // 当前环境
    /**
     * Last applied JSON; loadConfigData compares against it to skip unchanged input, and reset
     * clears it so any non-empty config is parsed again.
     */
    private String configJson = ""; // 上次配置
    private boolean enabled = true; // 是否开启
    /**
     * When this set is empty, isAppEnabled lets every app through.
     */
    private Set<Short> appIds = new HashSet<>(); // 需要测速的应用id
    private boolean switchNetTest = true; // 切网是否测速
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes; the next line gives 12 * 3600 * 1000 =
     * 43,200,000 ms, or 12 hours, which still fits in an int before widening to long.
     */
    private long testFrequency = 30 * 60 * 1000; // 定时测速频率
    private long flushTime = 12 * 3600 * 1000; // 配置刷新时间
    private int gradeWeight = 100; // 分段因子权重
    private int speedWeight = 0; // 测速因子权重

    static {
        PaladinResources.record("df7615f8e296cde03ffeb578d704973d");
    }

    public static IpSpeedConfig getInstance() {
        if (instance == null) {
            synchronized (IpSpeedConfig.class) {
                if (instance == null) {
                    instance = new IpSpeedConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Restores the same defaults as the field initializers but leaves envType alone; appIds gets a
     * new set instead of clearing the old one.
     */
    private void reset() {
        synchronized (this) {
            configJson = "";
            enabled = true;
            appIds = new HashSet<>();
            switchNetTest = true;
            testFrequency = 30 * 60 * 1000;
            flushTime = 12 * 3600 * 1000;
            gradeWeight = 100;
            speedWeight = 0;
        }
    }

    /**
     * The env change and reset happen together under the lock, but the reload runs later on
     * another thread, so until it finishes readers see the defaults.
     */
    public void setEnvType(EnvType envType) {
        synchronized (this) {
            this.envType = envType;
            reset();
        }
        reloadAsync();
    }

    private void reloadAsync() {
        postTask(new Runnable() {
            @Override
            public void run() {
                loadConfigData();
            }
        });
    }

    /**
     * Runs on the calling thread; reloadAsync is the path that queues it instead.
     */
    public void loadConfigData() {
        try {
            synchronized (this) {
                String configData = MatrixConfigWrapper.getInstance().getConfig(ConfigKeys.NetworkConfigKeys.ipSpeedTestKey);
                // Matching input ends the method at once, leaving the current policy and
                // configJson as they are.
                if (TextHelper.contentEquals(configData, configJson)) { // 配置是否变更过
                    return;
                }

                if (TextHelper.isEmpty(configData)) { // 配置是否为空
                    // Empty input restores defaults, and configJson is then set to that empty
                    // value at the end of the block.
                    reset();
                } else {
                    JSONObject configObject = new JSONObject(configData);
                    JSONArray configArrays = configObject.optJSONArray("config");
                    // 找到自己环境对应的策略
                    if (configArrays != null && configArrays.length() > 0) {
                        // Entries are applied in array order, so if several match, the last one
                        // wins; a missing or unknown env string counts as release. If none
                        // matches, the previous policy values stay in place while configJson still
                        // moves forward.
                        for (int i = 0; i < configArrays.length(); i++) {
                            JSONObject obj = configArrays.getJSONObject(i);
                            EnvType et = parseEnvType(obj.optString("env"));
                            if (et == envType) {
                                // Missing keys fall back to the same defaults reset uses; for
                                // example, isopen absent gives 1, so enabled becomes true.
                                enabled = obj.optInt("isopen", 1) == 1;
                                appIds.clear();
                                Set<Short> s = new HashSet<>();
                                JSONArray arrApp = obj.optJSONArray("appid");
                                if (arrApp != null && arrApp.length() > 0) {
                                    for (int j = 0; j < arrApp.length(); j++) {
                                        // Each id is narrowed to short, so a JSON value of 70000
                                        // is stored as 4464.
                                        s.add((short) arrApp.getInt(j));
                                    }
                                }
                                appIds.addAll(s);
                                switchNetTest = obj.optInt("switch_net_test", 1) == 1; // 切网测速
                                testFrequency = obj.optLong("test_frequency", 30 * 60 * 1000L); // 定时测速频率
                                flushTime = obj.optLong("config_flush_time", 12 * 3600 * 1000L); // 配置刷新间隔
                                gradeWeight = obj.optInt("grade_weight", 100); // 分段因子的权重
                                speedWeight = obj.optInt("speed_weight", 0); // 测速因子的权重
                            }
                        }
                    }
                }

                // Recorded only after parsing finishes; a JSON error goes to the catch with
                // configJson unchanged, so the same input is parsed again on the next load.
                configJson = configData;
            }
        } catch (Exception e) {
            ImLogger.logException(e, "IPSpeedConfig::loadConfigData");
        }
    }

    private EnvType parseEnvType(String envStr) {
        if (TextHelper.contentEquals(envStr, "dev")) {
            return EnvType.ENV_DEVELOP;
        } else if (TextHelper.contentEquals(envStr, "test")) {
            return EnvType.ENV_TEST;
        } else if (TextHelper.contentEquals(envStr, "staging")) {
            return EnvType.ENV_STAGING;
        } else {
            return EnvType.ENV_RELEASE;
        }
    }

    private void postTask(Runnable task) {
        // Runs the task on queue 32 of ThreadPoolWrapper, off the caller's thread.
        ThreadPoolWrapper.getInstance().runOnQueueThread(32, task);
    }

    public int getNetType() {
        return PlatformHelperWrapper.getInstance().getNetworkType();
    }

    public String getNetworkId() {
        return PlatformHelperWrapper.getInstance().getNetworkId();
    }

    public long getTestFrequency() {
        synchronized (this) {
            return testFrequency;
        }
    }

    public boolean isEnabled() {
        synchronized (this) {
            return enabled;
        }
    }

    /**
     * No listed ids means no restriction; otherwise only ids in the set pass.
     */
    public boolean isAppEnabled(short appId) {
        synchronized (this) {
            if (CollectionUtils2.isEmpty(appIds)) {
                return true;
            }
            return appIds.contains(appId);
        }
    }

    public long getFlushTime() {
        synchronized (this) {
            return flushTime;
        }
    }

    public boolean isSwitchNetTest() {
        synchronized (this) {
            return switchNetTest;
        }
    }

    public int getGradeWeight() {
        synchronized (this) {
            return gradeWeight;
        }
    }

    public int getSpeedWeight() {
        synchronized (this) {
            return speedWeight;
        }
    }

    /**
     * Keys for values kept in the config file across runs; result keys are built from
     * RESULT_KEY_PREF plus env and net.
     */
    private static final String LAST_IP_KEY = "xm_sdk_ip_speed_last_ip";
    private static final String LAST_NET_KEY = "xm_sdk_ip_speed_last_net";
    private static final String LAST_FLUSH_KEY = "xm_sdk_ip_speed_flush_time";
    private static final String LAST_FREQUENCY_KEY = "xm_sdk_ip_speed_last_frequency";
    private static final String RESULT_KEY_PREF = "xm_sdk_ip_speed_test_result_";

    public long getLastFlushTime() {
        // Returns 0 when no flush time has been saved yet.
        return ConfigFileWrapper.getInstance().getLong(LAST_FLUSH_KEY, 0);
    }

    public void setLastFlushTime(long time) {
        ConfigFileWrapper.getInstance().put(LAST_FLUSH_KEY, time);
    }

    public int getLastNet() {
        // Returns -1 when no network type has been saved yet.
        return ConfigFileWrapper.getInstance().getInt(LAST_NET_KEY, -1);
    }

    public String getLastIp() {
        return ConfigFileWrapper.getInstance().getString(LAST_IP_KEY, "");
    }

    /**
     * Two separate puts, so the ip and net values are written one after the other, not as one
     * unit.
     */
    public void saveLastIpAndNet(String ip, int net) {
        ConfigFileWrapper.getInstance().put(LAST_IP_KEY, ip);
        ConfigFileWrapper.getInstance().put(LAST_NET_KEY, net);
    }

    private String buildResultKey(EnvType env, int net) {
        // For example, net 1 gives the prefix, then env's string form, then "_1", so each
        // environment and network pair gets its own array.
        return RESULT_KEY_PREF + env + "_" + net;
    }

    private JSONArray loadTestResults(EnvType env, int net) {
        try {
            // A missing key yields "[]", and content that fails to parse is logged and replaced by
            // an empty array, so callers always get an array.
            String content = ConfigFileWrapper.getInstance().getString(buildResultKey(env, net), "[]");
            return new JSONArray(content);
        } catch (Exception e) {
            ImLogger.logException(e, "IPSpeedConfig::getIPSpeedConfigValue");
            return new JSONArray();
        }
    }

    /**
     * Returns the first element that LvsServer.matches accepts, or null when none matches or an
     * element can't be read.
     */
    private JSONObject findIpInfo(JSONArray array, LvsServer address) {
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject result = array.getJSONObject(i);
                if (address.matches(result)) {
                    return result;
                }
            }
        } catch (Exception e) {
            ImLogger.logException(e, "IPSpeedConfig::getIPSpeedConfigIPInfo");
        }
        return null;
    }

    // 数据结构：env + net -> [address, speed, last_test_time]
    public void saveSpeedResult(LvsServer address, long speed, int net, long lastTestTime) {
        // Reads the whole array for envType and net, updates the record for the same address or
        // appends a new one, then writes the full array back as one string.
        if (address == null) {
            return;
        }

        try {
            JSONArray array = loadTestResults(envType, net);
            JSONObject item = findIpInfo(array, address); // 查找相同地址的记录
            if (item == null) {
                item = new JSONObject();
                array.put(item);
            }

            // Address fields are written again even on a match, so the record takes this address's
            // current values before env, speed, net and time are set.
            address.writeTo(item);

            item.put("env", envType);
            item.put("speed", speed);
            item.put("net", net);
            item.put("last_test_time", lastTestTime);

            // The whole array is saved under the env and net key, replacing what was there.
            ConfigFileWrapper.getInstance().put(buildResultKey(envType, net), array.toString());

            ImLogger.logInfo("IPSpeedConfig::saveIPSpeedConfig env=" + envType + " net=" + net + " address=" + address.toString() + " speed=" + speed);
        } catch (Exception e) {
            ImLogger.logException(e, "IPSpeedConfig::saveIPSpeedConfig");
        }
    }

    public long getLastFrequency() {
        return ConfigFileWrapper.getInstance().getLong(LAST_FREQUENCY_KEY, 0);
    }

    public void setLastFrequency(long frequency) {
        ConfigFileWrapper.getInstance().put(LAST_FREQUENCY_KEY, frequency);
    }

    /**
     * Loads results for the current envType and network type and maps each stored address to its
     * speed; parse failures are logged and whatever was collected so far is returned.
     */
    public HashMap<LvsServer, Long> getSpeedMap() {
        HashMap<LvsServer, Long> map = new HashMap<>();
        try {
            int net = getNetType();
            JSONArray array = loadTestResults(envType, net);
            ImLogger.logInfo("IPSpeedConfig::getSpeedList env=" + envType + " net=" + net);
            // Network type 0 returns an empty map even if results were stored under it.
            if (net == 0) {
                return map;
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                LvsServer address = LvsServer.create();
                address.readFrom(item);
                // If two records read back as equal LvsServer keys, the first record's speed is
                // kept.
                if (!map.containsKey(address)) {
                    // optLong gives 0 for a record with no speed field.
                    map.put(address, item.optLong("speed"));
                }
            }
            printSpeedMap(map);
        } catch (Exception e) {
            ImLogger.logException(e, "IPSpeedConfig::getSpeedList");
        }
        return map;
    }

    private void printSpeedMap(HashMap<LvsServer, Long> map) {
        if (map == null) {
            return;
        }
        // Logs the entry count, then one line per address and speed.
        ImLogger.logWarning("IPSpeedConfig::printSpeedMapLog begin count:%d", map.size());
        for (Map.Entry<LvsServer, Long> entity : map.entrySet()) {
            ImLogger.logWarning("IPSpeedConfig::printSpeedMapLog address:%s value:%d", entity.getKey(), entity.getValue());
        }
        ImLogger.logInfo("IPSpeedConfig::printSpeedMapLog end");
    }
}
