/*
 * Routes tagged log text to Alog through one shared instance, throttling some tags and buffering
 * others. Config and client-option text goes to throttled writers whose last-write times are kept
 * in the config SharedPreferences. Gears and client-location text is appended to StringBuilders
 * that are written only when long enough or when forced. wClientLocation groups raw locations by
 * coordinate in a map, then flushes them through distributeLogInfo into the client-location
 * buffer, and every write of a buffer clears it.
 */
package com.meituan.android.common.locate.log.utils;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.common.locate.log.ALogStrategy;
import com.meituan.android.common.locate.log.Alog;
import com.meituan.android.common.locate.log.model.ALogConst;
import com.meituan.android.common.locate.provider.ApplicationInfos;
import com.meituan.android.common.locate.provider.ContextProvider;
import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.MTDateUtils;
import com.meituan.android.paladin.PaladinResources;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *  此类功能：
 *  分发log内容到alog
 */

public class ALogInfoParse {
    static {
        PaladinResources.register("9544d798aa7caf2afe8ef489ce69d9b4");
    }

    private static final String TAG = "ALogInfoParse ";
    /**
     * Counts locations added since the last flush, repeats included. Distinct coordinates are
     * counted by the map size instead.
     */
    private volatile int uploadPointNum = 0;
    private SharedPreferences sp;
    private StringBuilder strGearsLog;
    private StringBuilder strClientLocationLog;
    /**
     * Maps a coordinate key to the bar-joined list of "from time" values seen at that point.
     */
    private HashMap<String, String> clientLocMap;
    /**
     * Keeps up to eight decimals with no trailing zeros, using the default locale's separator.
     * 39.123456789 becomes 39.12345679 and 116.5 stays 116.5.
     */
    private DecimalFormat decimalF = new DecimalFormat("#.########");

    private static volatile ALogInfoParse sInstacne;


    private ALogInfoParse() {
        sp = ConfigCenter.getConfigSharePreference();
        strGearsLog = new StringBuilder();
        strClientLocationLog = new StringBuilder();
        clientLocMap = new HashMap<>();
    }

    /**
     * Double-checked locking on the volatile field creates the instance once, even under
     * concurrent first calls.
     */
    public static ALogInfoParse getInstacne() {
        if (sInstacne == null) {
            synchronized (ALogInfoParse.class) {
                if (sInstacne == null) {
                    sInstacne = new ALogInfoParse();
                }
            }
        }
        return sInstacne;
    }

    /*****************  log信息分发解析方法 *******************/
    // GearsLocator : Gears 信息
    // ConfigCenter : Configuration信息
    public synchronized void distributeLogInfo(String logTag, String logInfoStr) {
        // Gears and client-location text is buffered, the two config tags and client options are
        // throttled, and any other tag is written to Alog at once.
        switch (logTag) {
            case ALogConst.GRARSLOCATOR:
                getInstacne().parseGearsLocatorInfo(logInfoStr);
                break;
            // ConfigCenter 信息
            case ALogConst.CONFIG_CENTER_LOCATE:
            case ALogConst.CONFIG_CENTER_COLLECTER:
                getInstacne().parseConfigCenterInfo(logTag, logInfoStr);
                break;
            case ALogConst.CLIENT_OPTION:
                getInstacne().parseClientOption(logTag, logInfoStr);
                break;
            case ALogConst.CLIENT_LOCATION:
                // ClientLocation : 客户端回调的信息
                getInstacne().parseClientLocInfo(logInfoStr);
                break;
            default:
                // 其他正常写日志
                Alog.w(logTag, logInfoStr);
                break;
        }
    }

    /**
     * Writes client options at most once per week as judged by MTDateUtils.isSameWeek, unless the
     * platform version has changed. With no stored version the current one is used, so time alone
     * gates the first call. An unavailable ApplicationInfos gives an empty version.
     */
    private void parseClientOption(String logTag, String logInfoStr) {
        if (TextUtils.isEmpty(logTag) || TextUtils.isEmpty(logInfoStr)) {
            LogUtils.d(TAG + "client option tag or loginfo is empty return");
            return;
        }
        String currAppVer = "";
        ApplicationInfos applicationInfos = ApplicationInfos.getInstance(ContextProvider.getContext());
        if (applicationInfos != null) {
            currAppVer = applicationInfos.platformVersion;
        }
        // 获取上次app版本号，如果没有，将获取到的版本号作为上次的版本号 保证首次进入的周期为最短1周
        String lastAppVer = sp.getString("last_store_clientoption_appver", currAppVer);
        // 记录时间步长为每周 && 同一 app版本
        long lastTime = sp.getLong("last_store_clientoption_time", 0);
        long currentTime = System.currentTimeMillis();
        if (MTDateUtils.isSameWeek(lastTime, currentTime) && TextUtils.equals(currAppVer, lastAppVer)) {
            LogUtils.d(TAG + "client option have been stored return");
            return;
        }
        // 更新
        sp.edit().putLong("last_store_clientoption_time", currentTime).putString("last_store_clientoption_appver", currAppVer).apply();

        Alog.wLogInfo(ALogConst.CLIENT_OPTION, logInfoStr);
        LogUtils.d(TAG + "client option is stored");
        return;
    }

    /**
     * Only decides whether an app list may be stored now; it writes nothing to Alog. It returns
     * false for empty input or when intervalOK accepts the gap (7 days is 604,800,000 ms).
     * Otherwise it saves the current time and returns true.
     */
    public boolean parseAppList(String logTag, String logInfoStr) {
        if (TextUtils.isEmpty(logTag) || TextUtils.isEmpty(logInfoStr)) {
            LogUtils.d(logTag + "applist tag or loginfo is empty return");
            return false;
        }
        // 获取上次记录时间 记录时间步长为参数天数，转成毫秒
        long lastTime = sp.getLong("last_store_applist", 0);
        long currentTime = System.currentTimeMillis();
        if (MTDateUtils.intervalOK(lastTime, currentTime, ALogStrategy.cInfoMinStoInterval * 24 * 3600 * 1000L)) {
            LogUtils.d(TAG + "applist have been stored return");
            return false;
        }
        // 更新
        sp.edit().putLong("last_store_applist", currentTime).apply();
        LogUtils.d(TAG + "applist is stored");
        return true;
    }

    /**
     * A null location throws inside the try and is only logged, so nothing is added.
     */
    public synchronized void wClientLocation(String logTag, Location location) {
        if (clientLocMap == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        try {
            Bundle bundle = location.getExtras();
            String from = null;
            String time = null;
            // Without extras, from and time both stay null, so the stored value is "null null".
            if (bundle != null) {
                from = bundle.getString("from");
                time = MTDateUtils.mMS.format(location.getTime());
            }
            String key = decimalF.format(location.getLatitude()) + " " + decimalF.format(location.getLongitude());
            String value = from + " " + time;
            String v = clientLocMap.get(key);
            // A second location at a known key is appended with a bar, giving "f1 t1|f2 t2". A new
            // key or an empty entry is simply set.
            if (!clientLocMap.containsKey(key) || TextUtils.isEmpty(v)) {
                clientLocMap.put(key, value);
            } else {
                sb.append(v).append("|").append(value);
                clientLocMap.put(key, sb.toString());
            }

            uploadPointNum++;
            // Flushing happens above 5 distinct points or above 10 fixes. The map and counter are
            // cleared once their points have been moved into the client-location buffer.
            if (clientLocMap.size() > 5 || uploadPointNum > 10) {
                // logTag decides the route: with CLIENT_LOCATION the points reach the
                // client-location buffer through parseClientLocInfo. The nested call re-enters
                // synchronized code on the same instance, which Java monitors allow.
                distributeLogInfo(logTag, buildClientLocInfo());
                clientLocMap.clear();
                uploadPointNum = 0;
            }
        } catch (Throwable e) {
            LogUtils.log(e);
        }
    }

    /**
     * Joins every entry as "|key value" in HashMap iteration order, which is unspecified. An empty
     * map gives an empty string.
     */
    private String buildClientLocInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : clientLocMap.entrySet()) {
                sb.append("|").append(entry.getKey()).append(" ").append(entry.getValue());
            }
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        LogUtils.d(TAG + sb.toString());
        return sb.toString();
    }

    /**
     * Buffers the text, then tries a normal write, which happens only once the buffer reaches
     * minLengthAlogInfo.
     */
    private void parseClientLocInfo(String logInfoStr) {
        if (strClientLocationLog == null || TextUtils.isEmpty(logInfoStr)) {
            return;
        }
        // 信息不重复写时间
        appendLogMessage(strClientLocationLog, logInfoStr);
        uploadClientLocLog(false);
    }

    /**
     * A normal call needs at least minLengthAlogInfo characters. A forced call needs at least one
     * mapped point or buffered text, and it dumps the map into the buffer before writing.
     */
    public synchronized void uploadClientLocLog(boolean forceUpload) {
        // 若不是强制上传状态，需验证字符长度是否足够，然后触发上传
        if (!forceUpload && strClientLocationLog.length() < ALogStrategy.minLengthAlogInfo) {
            LogUtils.d(TAG + "client str too short return");
            return;
        }

        // 若是强制上传状态，则转储建立的日志项到 strClientLocationLog
        if (forceUpload) {
            if (clientLocMap.size() <= 0 && strClientLocationLog.length() <= 0) {
                LogUtils.d(TAG + "client location no need report");
                return;
            }
            // An empty map gives an empty string, which appendLogMessage ignores, so a forced call
            // with only buffered text writes that text alone.
            String locInfo = buildClientLocInfo();
            appendLogMessage(strClientLocationLog, locInfo);
            LogUtils.d(TAG + "force uoload client location");
        }

        // uploadALogInfo writes the buffer, then clears it along with the map and the point
        // counter.
        uploadALogInfo(ALogConst.CLIENT_LOCATION);
    }

    private void parseGearsLocatorInfo(String message) {
        if (strGearsLog == null || TextUtils.isEmpty(message)) {
            return;
        }

        // 信息不重复写时间
        appendLogMessage(strGearsLog, message);
    }

    /**
     * A forced write needs at least 12 characters and a normal one needs minLengthAlogInfo. Below
     * either limit the buffer is kept for later.
     */
    public synchronized void uploadGearsLog(boolean forceUpload) {
        // gears信息
        if (forceUpload && strGearsLog.length() < 12) {
            LogUtils.d(TAG + "gears info length < 12");
            return;
        }
        // 若不是强制上传状态，需验证字符长度是否足够，然后触发上传
        if (!forceUpload && strGearsLog.length() < ALogStrategy.minLengthAlogInfo) {
            LogUtils.d(TAG + "gears info too short return");
            return;
        }
        uploadALogInfo(ALogConst.GRARSLOCATOR);
    }


    /**
     * Any tag other than these two does nothing. Each case writes the whole buffer, then resets
     * it, so the next entry starts with a fresh timestamp.
     */
    private void uploadALogInfo(String logTag) {
        switch (logTag) {
            case ALogConst.GRARSLOCATOR:
                // gears信息
                Alog.wLogInfo(ALogConst.GRARSLOCATOR, strGearsLog.toString());
                LogUtils.d(TAG + "upload gears into : " + strGearsLog.toString());
                resetstrLogInfo(ALogConst.GRARSLOCATOR);
                break;
            case ALogConst.CLIENT_LOCATION:
                Alog.wLogInfo(ALogConst.CLIENT_LOCATION, strClientLocationLog.toString());
                LogUtils.d(TAG + "upload client loc : " + strClientLocationLog.toString());
                resetstrLogInfo(ALogConst.CLIENT_LOCATION);
                break;
        }
    }

    /**
     * Starts an empty buffer with a month-day-time stamp, then adds "|message", so calls with a
     * and then b give "<stamp>|a|b". Empty messages are skipped.
     */
    private void appendLogMessage(StringBuilder strbuilder, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        //在内容没有时间戳时，添加时间戳做分割
        if (strbuilder.length() == 0) {
            strbuilder.append(MTDateUtils.mMonthDayHMS.format(System.currentTimeMillis()));
        }
        strbuilder.append("|");
        strbuilder.append(message);
    }

    /**
     * Each config tag keeps its own last-write time and is written only when intervalOK returns
     * false for that tag's gap. Both tags are logged under the single CONFIG_CENTER tag after
     * filtering.
     */
    private void parseConfigCenterInfo(String locateTag, String message) {
        if (sp == null || TextUtils.isEmpty(locateTag) || TextUtils.isEmpty(message)) {
            return;
        }
        // 获取上次记录时间 记录时间步长为参数天数，转成毫秒
        long lastLocateTime = sp.getLong("last_store_loc_cof", 0);
        long lastCollectTime = sp.getLong("last_store_coll_cof", 0);
        long currentTime = System.currentTimeMillis();
        boolean locateTimeOk = MTDateUtils.intervalOK(lastLocateTime, currentTime, ALogStrategy.cInfoMinStoInterval * 24 * 3600 * 1000L);
        boolean collectTimeOk = MTDateUtils.intervalOK(lastCollectTime, currentTime, 1000L * (ALogStrategy.cInfoMinStoInterval * 24 * 3600));

        // The write is skipped while the interval of the given tag is still running.
        if (ALogConst.CONFIG_CENTER_LOCATE.equals(locateTag) ? locateTimeOk : collectTimeOk) {
            LogUtils.d(TAG + "Configuration info has been stored return");
            return;
        }
        // Only the matching tag's time is saved, so a locate write does not delay the next
        // collecter write.
        if (!locateTimeOk && ALogConst.CONFIG_CENTER_LOCATE.equals(locateTag)) {
            // 更新定位信息
            sp.edit().putLong("last_store_loc_cof", currentTime).apply();
        }
        if (!collectTimeOk && ALogConst.CONFIG_CENTER_COLLECTER.equals(locateTag)) {
            // 更新采集信息
            sp.edit().putLong("last_store_coll_cof", currentTime).apply();
        }

        // 过滤不需要的信息
        Alog.wLogInfo(ALogConst.CONFIG_CENTER, filterLog(message));
        LogUtils.d(TAG + "Configuration info is stored");
    }

    /**
     * 重置log信息并且释放内存
     *
     * @param logTag Alog的Tag
     */
    private void resetstrLogInfo(String logTag) {
        // trimToSize drops the builder's spare capacity after clearing. The client-location case
        // also empties the map and the point counter.
        switch (logTag) {
            case ALogConst.GRARSLOCATOR:
                // gears信息
                strGearsLog.setLength(0);
                strGearsLog.trimToSize();
                break;
            case ALogConst.CLIENT_LOCATION:
                strClientLocationLog.setLength(0);
                strClientLocationLog.trimToSize();
                clientLocMap.clear();
                uploadPointNum = 0;
                break;
        }
    }

    /**
     * Strips a fixed set of keys from a JSON config before it is logged. Text that is not a JSON
     * object is returned unchanged.
     */
    private String filterLog(String message) {
        String result = message;
        try {
            JSONObject config = new JSONObject(result);
            config.remove("application_key");
            config.remove("repo_url_new");
            config.remove("enable_megrez_1");
            config.remove("useOffline");
            config.remove("enable");
            config.remove("update_time");
            config.remove("enable_subprocess_megrez");
            config.remove("assist_loc_channel");
            config.remove("ble_enable_name");
            String reportConfig = config.toString();
            LogUtils.d(TAG + "alog received this message : " + reportConfig);
            return reportConfig;
        } catch (Throwable e) {
            // Ignore
        }
        return result;
    }
}
