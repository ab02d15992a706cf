/*
 * Produces a device fingerprint and either reports it or returns it encrypted. One shared
 * DFPManager holds the application context, collector, data stores and reporter. dfp() installs
 * the callback and provider and then calls refresh. refresh answers from EncStore while the cached
 * value is still valid; otherwise, on a Jarvis background thread, it collects device info,
 * AES-encrypts and Base64-encodes it, and posts it as JSON through a DFPReporter built with a
 * DFPParser that holds the callback. getDfpEncData compresses, encrypts and encodes the same info
 * on the caller's thread and returns it with a "dfp_1.1_" prefix, or "unknown" when any step comes
 * back empty.
 */
package com.meituan.android.common.mtguard;

import android.content.Context;
import android.util.Base64;

import com.meituan.android.cipstorage.i;
import com.meituan.android.common.dfingerprint.DFPIdCallBack;
import com.meituan.android.common.dfingerprint.DFPInfoProvider;
import com.meituan.android.common.dfingerprint.DFPParser;
import com.meituan.android.common.dfingerprint.DFPReporter;
import com.meituan.android.common.dfingerprint.collection.DfpInfoCollector;
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils;
import com.meituan.android.common.dfingerprint.store.DataStore;
import com.meituan.android.common.dfingerprint.store.EncStore;
import com.meituan.android.common.utils.mtguard.MTGConfigs;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.meituan.android.common.utils.mtguard.ZipUtil;
import com.meituan.android.common.utils.mtguard.network.MTGContentType;
import com.sankuai.android.jarvis.Jarvis;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

class DFPManager {
    private Context mContext;
    private DfpInfoCollector mCollector = null;
    /**
     * Caches collected device info so getDeviceInfo reuses it unless the caller forces a refresh
     * or the cache is empty.
     */
    private DataStore mStore = DataStore.getInstance();
    private EncStore mDfpStore = null;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile DFPManager instance;
    private DFPReporter mReporter = null;
    private static DFPIdCallBack mCallBack;
    private String UNKNOWN = "unknown";

    /**
     * With a null context, mContext and mDfpStore stay null, and getDeviceInfo then returns null.
     */
    private DFPManager(Context context) {
        if (context != null) {
            this.mContext = context.getApplicationContext();
            mDfpStore = EncStore.getInstance(mContext);
        }
    }

    /**
     * Only the context passed on the first call is kept; contexts passed on later calls are
     * ignored.
     */
    private static DFPManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DFPManager.class) {
                if (instance == null) {
                    instance = new DFPManager(context);
                }
            }
        }
        return instance;

    }

    /**
     * Each call replaces the callback and builds a new reporter, so results go to the most recent
     * callback.
     */
    private void setCallBack(DFPIdCallBack cb) {
        if (cb == null) {
            DFPLog.error(new NullPointerException("callBack = null"));
        } else {
            mCallBack = cb;
            mReporter = new DFPReporter.Builder()
                    .addContext(mContext)
                    .addResponseParser(new DFPParser(mContext, mCallBack)).build();
        }
    }

    private void setProvider(DFPInfoProvider provider) {
        if (provider == null) {
            DFPLog.error(new NullPointerException("provider = null"));
        } else {
            mCollector = DfpInfoCollector.getInstance(mContext);
            mCollector.setProvider(provider);
        }
    }

    /**
     * 触发dfp的刷新
     *
     * @param context    application context
     * @param cb         结果回调
     * @param provider   业务方提供应用信息
     * @param isForceNew 是否强制刷新
     */
    static void dfp(final Context context, DFPInfoProvider provider, DFPIdCallBack cb, boolean isForceNew) {
        if (provider == null) {
            DFPLog.error(new NullPointerException("provider = null"));
            return;
        }
        if (cb == null) {
            DFPLog.error(new NullPointerException("idcallback = null"));
            return;
        }
        // Order matters: refresh needs the callback from setCallBack, and getDeviceInfo uses the
        // collector that setProvider installs.
        try {
            DFPManager manager = DFPManager.getInstance(context);
            manager.setCallBack(cb);
            manager.setProvider(provider);
            manager.refresh(isForceNew);
        } catch (Throwable throwable) {
            DFPLog.error(throwable);
        }
    }

    /**
     * 获得dfp的加密，压缩，编码数据
     *
     * @param context    application context
     * @param provider   业务方提供应用信息
     * @param isForceNew 是否强制刷新
     */
    static String getDfpEncData(final Context context, DFPInfoProvider provider, boolean isForceNew) {
        // Needs no callback and is not wrapped in try/catch, so exceptions from collection or
        // compression reach the caller.
        DFPManager manager = DFPManager.getInstance(context);
        manager.setProvider(provider);
        String deviceInfo = manager.getDeviceInfo(isForceNew);
        if (deviceInfo == null) {
            return "unknown";
        }
        byte[] compress = ZipUtil.compress(deviceInfo.getBytes());
        // Compression output that is empty or identical to the input is treated as failure.
        if (Arrays.equals(compress, deviceInfo.getBytes()) || compress.length == 0) {
            return "unknown";
        }
        byte[] aes = MTGuard.encryptAES(compress, "aesKey".getBytes(), "AES");
        if (aes == null || aes.length == 0) {
            return "unknown";
        }
        String encode = StringUtils.returnEmptyIfNull(Base64.encodeToString(aes, Base64.DEFAULT));
        if (encode.equals("unknown")) {
            return encode;
        }
        // The Base64.DEFAULT output keeps its line breaks after the prefix.
        return "dfp_1.1_" + encode;
    }

    /**
     * synchronized, so concurrent refreshes check the store one at a time; the network work runs
     * later on another thread, outside the lock.
     */
    private synchronized void refresh(final boolean isForce) {
        if (mCallBack == null) {
            DFPLog.error(new NullPointerException("refresh dfp CallBack == null"));
            return;
        }
        // The local store is used only when not forced and not out of date. When the stored dfp is
        // null or its expire time is -1, onFailed(-100) is called and a network request still
        // follows, so the callback can be invoked twice.
        if (!isForce && !mDfpStore.isOutDate()) {
            String dfp = mDfpStore.getDfp();
            long time = mDfpStore.getExpireTime();
            if (dfp != null && time != -1) {
                mCallBack.onSuccess(dfp, time, "get dfp from local store");
                return;
            }
            // 本地存储无效时继续向服务端请求
            DFPLog.debug("dfp", "Enc Store is not valid");
            mCallBack.onFailed(-100, "get dfp from local store");
        }
        // A null body is logged and nothing is sent.
        Jarvis.b().execute(new Runnable() {
            @Override
            public void run() {
                String dfpInfo = getDeviceInfo(isForce);
                String encInfo = encode(dfpInfo);
                JSONObject body = makePostBody(encInfo);
                if (body == null) {
                    DFPLog.error(new NullPointerException("gen post body error null"));
                } else {
                    mReporter.report(body.toString(), MTGContentType.application_json);
                }
            }
        });
    }

    /**
     * Encrypts without compressing, unlike getDfpEncData. Null input or empty cipher output yields
     * UNKNOWN, which makePostBody rejects.
     */
    private String encode(String dfpinfo) {
        if (dfpinfo == null) {
            return UNKNOWN;
        } else {
            byte[] response = MTGuard.encryptAES(dfpinfo.getBytes(), "aesKey".getBytes(), "AES");
            if (response == null || response.length == 0) {
                return "unknown";
            } else {
                return StringUtils.returnEmptyIfNull(Base64.encodeToString(response, Base64.DEFAULT));
            }
        }

    }

    private JSONObject makePostBody(String data) {
        if (data == null || data.equals(UNKNOWN)) {
            return null;
        }
        // ConcurrentHashMap rejects null values, so a null sdk version from MTGConfigs would throw
        // here.
        Map<String, String> rootMap = new ConcurrentHashMap<>();
        rootMap.put("sdkType", "fingerprintID");
        rootMap.put("sdkVersion", MTGConfigs.getMtgVN());
        rootMap.put("data", data);
        rootMap.put("os", "Android");
        long time = System.currentTimeMillis();
        // Formats the current time in the device's default time zone using the "yyyy-MM-dd
        // HH:mm:ss" pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dataTime = sdf.format(time);
        rootMap.put("dataTime", dataTime);
        JSONObject reqBody = new JSONObject(rootMap);
        return reqBody;
    }

    /**
     * Returns 0 when the preference object is null or no "report_time" has been stored.
     */
    static long getLastReportTime(Context context) {
        i pref = i.a(context, "sec_dfp_settings", 2);
        if (pref == null) {
            return 0;
        } else {
            return pref.b("report_time", 0L);
        }

    }

    /**
     * When the preference object is null, the time is not saved.
     */
    static void saveCurrentTime(Context context, long time) {
        i pref = i.a(context, "sec_dfp_settings", 2);
        if (pref == null) {
        } else {
            pref.a("report_time", time);
        }
    }

    private String getDeviceInfo(boolean isForce) {
        if (mContext == null) return null;
        String content;
        // Collects again when forced or when the cache is null or empty. A non-null result is
        // stored in the cache; a null result returns null and leaves the cache unchanged.
        if (null == mStore.data() || mStore.data().isEmpty() || isForce) {
            content = mCollector.collect(isForce);
            if (content != null) mStore.setData(content);
            else return null;
        } else {
            content = mStore.data();
        }
        return content;
    }

}
