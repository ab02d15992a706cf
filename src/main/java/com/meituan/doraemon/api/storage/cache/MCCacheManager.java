/*
 * Stores typed values as strings in a CIPStorageCenter channel, converting by runtime class:
 * strings unchanged, byte arrays through ISO-8859-1, other objects as Gson JSON.
 * getDefaultInstance returns one shared multi-process manager on the "doraemon" channel, while
 * instance builds a new single-process manager on every call. Each operation first checks that a
 * channel and storage center exist, and otherwise returns false, null, 0 or the supplied default.
 * genKey produces process-tagged keys for share data.
 */
package com.meituan.doraemon.api.storage.cache;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.storage.file.MCFileOperate;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class MCCacheManager {

    static {
        PaladinResources.register("5e01b5e9a69fb6d82628f96ef1b916d9");
    }

    private static final String DEFAULT_CHANNEL_NAME = "doraemon";
    private static final int myPid = android.os.Process.myPid();
    private static Gson gson = new GsonBuilder().create();
    /**
     * Counter seeded with the start time in milliseconds, so keys differ across restarts that
     * reuse a pid; genKey advances it by 2 per call.
     */
    private static final AtomicLong atomicInteger = new AtomicLong(System.currentTimeMillis());

    private static volatile MCCacheManager defaultCache = null;

    private static final String TAG = "MCCacheManager";

    private String channelName;
    private CIPStorageCenter storageCenter;

    private MCCacheManager(String channelName) {
        this(channelName, false);
    }

    /**
     * A null channel leaves storageCenter null, which makes checkValide fail for every later call.
     * Mode 2 is passed for multi-process use, 1 otherwise.
     */
    private MCCacheManager(String channelName, boolean isMultiProcess) {
        this.channelName = channelName;
        if (this.channelName != null) {
            storageCenter = CIPStorageCenter.getInstance(APIEnviroment.getInstance()
                    .getAppContext(), channelName, isMultiProcess ? 2 : 1);
        }
    }

    /**
     * Returns a fresh manager on each call; nothing is cached.
     */
    public static MCCacheManager instance(@NonNull String channelName) {
        return new MCCacheManager(channelName);
    }

    /**
     * Double-checked locking on the volatile field builds exactly one shared manager.
     */
    public static MCCacheManager getDefaultInstance() {
        if (null == defaultCache) {
            synchronized (MCCacheManager.class) {
                if (null == defaultCache) {
                    defaultCache = new MCCacheManager(DEFAULT_CHANNEL_NAME, true);
                }
            }
        }
        return defaultCache;
    }


    /**
     * The runtime class of data selects the encoding, e.g. Integer 5 is stored as the JSON text
     * "5". A failed write is logged with the value's class and reported as false.
     */
    public <T> boolean setStorage(@NonNull String key, @NonNull T data) {

        if (!checkValide() || null == data) {
            return false;
        }

        InternalICIPSerializer<T> internalICIPSerializer = new InternalICIPSerializer<>(data);
        String dataString = internalICIPSerializer.serializeAsString(data);

        boolean result = storageCenter.setString(key, dataString);
        if (!result) {
            MCLog.codeLog(TAG, new Throwable("setStorage " + data.getClass().toString()));
        }

        return result;
    }

    /**
     * False when the key is absent, so the result tells whether something was actually removed.
     */
    public boolean removeStorage(@NonNull String key) {

        return checkValide()
                && storageCenter.contains(key) && storageCenter.remove(key);
    }

    public boolean contains(@NonNull String key) {

        return checkValide() && storageCenter.contains(key);
    }

    public boolean clearStorage() {

        if (!checkValide()) {
            return false;
        }

        storageCenter.clear();

        return true;
    }

    /**
     * Null means the manager is unusable; an empty list means the channel holds nothing.
     */
    public List<String> getAllKeys() {

        if (!checkValide()) {
            return null;
        }

        List<String> cacheKeys = new ArrayList<>();
        Map<String, ?> all = storageCenter.getAll();

        if (all != null && all.size() > 0) {
            cacheKeys.addAll(all.keySet());
        }

        return cacheKeys;
    }

    /**
     * The class of defaultData chooses how the stored string is decoded, so it must match the type
     * given to setStorage; e.g. stored "5" read with default 0 yields Integer 5. A missing key or
     * a null decode result yields defaultData.
     */
    public <T> T getStorage(@NonNull String key, @NonNull T defaultData) {

        if (!checkValide() || !storageCenter.contains(key) || null == defaultData) {
            return defaultData;
        }

        InternalICIPSerializer<T> internalICIPSerializer = new InternalICIPSerializer<>(defaultData);
        String data = storageCenter.getString(key, (String) null);
        T object = internalICIPSerializer.deserializeFromString(data);
        if (object == null) {
            MCLog.codeLog(TAG, new Throwable("getStorage: key = " + key + "  data:" + data));
        }
        if (null != object) {
            return object;
        } else {
            return defaultData;
        }
    }

    /**
     * E.g. pid 1234 with the counter at 1000 gives ShareDataKey:1234:1002; the pid separates
     * processes and the counter separates calls within one.
     */
    public static String genKey() {
        return "ShareDataKey:" + myPid + ":" + atomicInteger.addAndGet(2);
    }

    /**
     * Sums the files at filesDir/cips/common/<channelName> via MCFileOperate.getFileSize.
     */
    public int getAllStorageSize() {
        if (!checkValide()) {
            return 0;
        }
        return MCFileOperate.getFileSize(new File(APIEnviroment.getInstance().getAppContext().getFilesDir(), "cips/common" + File.separator + channelName));
    }

    private Gson getGson() {
        return gson;
    }

    private boolean checkValide() {
        return channelName != null && storageCenter != null;
    }

    /**
     * Holds a sample value only to learn the target class at runtime, since the generic T is
     * erased.
     */
    private class InternalICIPSerializer<T> implements ICIPSerializer<T> {

        private T defaultValue;

        InternalICIPSerializer(@NonNull T data) {
            defaultValue = data;
        }

        private Class getTType() {
            return defaultValue.getClass();
        }

        @Override
        public T deserializeFromString(String data) {

            // ISO-8859-1 maps each byte to one char and back, so byte arrays survive the string
            // round trip unchanged. A Gson failure is logged and falls back to the default value.
            if (getTType() == String.class) {
                return (T) data;
            } else if (getTType() == byte[].class) {
                try {
                    return (T) data.getBytes("ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    return defaultValue;
                }
            }

            try {
                return (T) getGson().fromJson(data, getTType());
            } catch (Exception exception) {
                MCLog.codeLog(TAG, exception);
            }
            return defaultValue;
        }

        @Override
        public String serializeAsString(T data) {

            if (getTType() == String.class) {
                return (String) data;
            } else if (getTType() == byte[].class) {
                try {
                    return new String((byte[]) data, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    return "";
                }
            }

            return getGson().toJson(data);
        }
    }
}
