/*
 * Stores Gson-serializable values in a named channel and reads them back, with channels isolated
 * from each other. The constructor gets storageCenter from i.a, and each public method first calls
 * checkValide, so a null channel yields false, null, 0 or the caller's default without touching
 * storage. Values pass through the inner InternalICIPSerializer, which keeps Strings as they are
 * and turns other types into JSON, taking the type from the runtime class of the value or default
 * given. getDefaultInstance shares one multi-process manager for the default channel, while
 * instance builds a new single-process one on each call.
 */
package com.meituan.doraemon.storage.cache;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.i;
import com.meituan.android.cipstorage.v;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.storage.file.MCFileOperate;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 存储管理器
 * 不建议业务层使用
 *
 * MCCacheManager 成功不代表存入的东西一定拿的到，取决于存储空间是否足够或其他问题
 *
 * 存储模块要求只存能被gson序列化与反序列化的东西，否则不可控.
 *
 */
public class MCCacheManager {
    public final static String DEFAULT_CHANNEL_NAME = "doraemon";

    static {
        b.a("e99e6ae4e2ab52513477ab66e773285a");
    }

    /**
     * One Gson instance is shared by every manager and serializer.
     */
    private static Gson gson = new GsonBuilder().create();

    private i storageCenter;

    // 存储管理器绑定的channel名字
    // 不同的channel存储有隔离.
    private String channelName;

    /**
     * Declared volatile so the double-checked locking in getDefaultInstance never hands another
     * thread a partly built instance.
     */
    private static volatile MCCacheManager defaultCache;

    /**
     * 不允许外部构造 防止MCStorageManager的key冲突.
     *
     * @param channelName 存储的channel名字
     */
    private MCCacheManager(String channelName) {
        this(channelName, false);
    }

    private MCCacheManager(String channelName, boolean multiProcess) {
        this.channelName = channelName;

        if (channelName != null) {
            // 2 为多进程模式, 1 为单进程模式
            this.storageCenter = i.a(MCEnviroment.getAppContext(), channelName,
                    multiProcess ? 2 : 1);
        }
    }

    /**
     * Returns a new manager on every call, always in single-process mode.
     */
    public static MCCacheManager instance(@NonNull String channelName) {
        return new MCCacheManager(channelName);
    }

    public static MCCacheManager getDefaultInstance() {
        // The unlocked read skips the lock once the instance exists, and the second check inside
        // the lock stops two threads that both saw null from each creating an instance.
        if (defaultCache == null) {
            synchronized (MCCacheManager.class) {
                if (defaultCache == null) {
                    defaultCache = new MCCacheManager(DEFAULT_CHANNEL_NAME, true);
                }
            }
        }
        return defaultCache;
    }

    /**
     * 存储一个属性.
     *
     * @param key          属性的编码
     * @param defaultValue 要存储的值
     * @param <T>          属性的数据类型
     * @return true 存储成功，反之失败
     */
    public <T> boolean setStorage(@NonNull String key, @NonNull T defaultValue) {
        // A null value is refused before serializing, since the serializer needs its runtime
        // class.
        if (!checkValide() || defaultValue == null) {
            return false;
        }

        // The serializer is built from the value itself, so the stored form follows its runtime
        // class: a String is stored unchanged, while an Integer 5 becomes the JSON text 5.
        boolean result = storageCenter.a(key, new InternalICIPSerializer<>(defaultValue).serializeAsString(defaultValue));
        if (!result) {
            // Only the class of the failing value is logged, not the key.
            MCLog.codeLog("MCCacheManager",  new Throwable("setStorage " + defaultValue.getClass().toString()));
        }
        return result;
    }

    /**
     * 删除一个变量
     *
     * @param key 变量的code
     * @return true 删除成功，反之失败
     */
    public boolean removeStorage(@NonNull String key) {
        // Short-circuits, so it is true only when the channel is valid and both storageCenter
        // calls return true; if the first returns false, the second never runs.
        return checkValide() && storageCenter.a(key)
                && storageCenter.b(key);
    }

    /**
     * 判断是否存在这个变量
     *
     * @param key 变量的code
     * @return true 存在，反之不存在
     */
    public boolean contains(@NonNull String key) {
        return checkValide() && storageCenter.a(key);
    }

    /**
     * 清空存储
     *
     * @return true 清空成功
     */
    public boolean clearStorage() {
        // Always reports true once the channel is valid, because the storageCenter call returns
        // nothing to check.
        if (checkValide()) {
            storageCenter.e();
            return true;
        }
        return false;
    }

    /**
     * 获取所有key
     *
     * @return 返回只包含key的集合.
     */
    public List<String> getAllKeys() {
        // Null means an invalid channel, whereas an empty list means a valid channel with no
        // entries.
        if (!checkValide()) {
            return null;
        }

        List<String> storageStringKeys = new ArrayList<>();
        // Keys are copied into a new list, so the caller's list is separate from the map returned
        // here.
        Map<String, ?> allEntries = storageCenter.a();
        if (allEntries != null && allEntries.size() > 0) {
            storageStringKeys.addAll(allEntries.keySet());
        }

        return storageStringKeys;
    }

    /**
     * 获得属性.
     *
     * @param key          属性的名字
     * @param defaultValue 属性类型的对象.
     * @return 当查询失败时返回defaultValue
     */
    public <T> T getStorage(@NonNull String key, @NonNull T defaultValue) {

        // The same check as contains runs first, so an absent key returns defaultValue without any
        // deserializing.
        if (!checkValide() || !storageCenter.a(key) || defaultValue == null) {
            return defaultValue;
        }

        // The target type comes from defaultValue's runtime class. With a default of Integer 0 and
        // stored text 7, the result is 7; with a String default, the stored text comes back
        // unparsed.
        T result = new InternalICIPSerializer<T>(defaultValue).
                deserializeFromString(storageCenter.b(key, (String) null));
        if (result == null) {
            MCLog.codeLog("MCCacheManager", new Throwable("getStorage " + defaultValue.getClass().toString()));
        }
        // Parse failures already become defaultValue inside the serializer; a null result is
        // logged here and also replaced by defaultValue.
        return result == null ? defaultValue : result;
    }

    /**
     * 获得存储的所有大小
     *
     * @return 存储目录的大小，以 byte为单位.
     */
    public int getAllStorageSize() {

        if (checkValide()) {

            // Measures the channel's directory, cips/common/<channelName>, under the app files dir
            // by summing the bytes of every file beneath it; a missing directory counts as 0.
            File file = new File(MCEnviroment.getAppContext().getFilesDir(),
                    "cips/common" + File.separator + channelName);
            return MCFileOperate.getFileSize(file);
        }

        return 0;
    }

    private Gson getGson() {
        return gson;
    }

    private boolean checkValide() {
        return channelName != null && storageCenter != null;
    }

    /**
     * Inner, not static, so it can reach the outer getGson. A new one is made per call, carrying
     * the value whose class decides the type.
     */
    private class InternalICIPSerializer<T> implements v<T> {

        private T defaultValue;

        InternalICIPSerializer(@NonNull T defaultValue) {
            this.defaultValue = defaultValue;
        }

        /**
         * Uses the runtime class alone, so the value's generic type arguments are not part of the
         * type handed to Gson.
         */
        private Type getTType() {
            return TypeToken.get(defaultValue.getClass()).getType();
        }

        @Override
        public T deserializeFromString(String serialized) {
            // Strings skip Gson, so the text comes back exactly as stored rather than being parsed
            // as JSON.
            if (getTType() == String.class) {
                return (T) serialized;
            }

            try {
                T result = getGson().fromJson(serialized, getTType());
                return result;
            } catch (Exception e) {
                return defaultValue;
            }
        }

        @Override
        public String serializeAsString(T value) {
            // Mirrors deserializeFromString by writing a String raw, so it round-trips without
            // JSON quotes.
            if (getTType() == String.class) {
                return (String) value;
            }

            return getGson().toJson(value);
        }
    }
}
