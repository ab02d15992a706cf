/*
 * Bridges JavaScript calls to CIPStorageCenter key-value storage, with typed single-key getters
 * and setters, batch reads, writes, existence checks and removals, plus a user id update. Every
 * storage call first turns the optional options map into a ReactCIPStorageConfig, whose mode picks
 * the storage instance and whose StorageType is passed through to each read or write. Storage
 * instances are obtained through getCIPStorageCenter, which caches them per sdk and mode until the
 * React instance is destroyed. Setters and batch methods reject with "WRONG_ARGUMENT" on an empty
 * sdk or key, while single-key getters resolve with the caller's default both on bad arguments and
 * when an exception is caught.
 */
package com.meituan.android.mrn.debug.module;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.StorageType;
import com.meituan.android.mrn.utils.ConversionUtil;
import com.meituan.android.paladin.PaladinResources;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds one piece of mutable state, the storage-instance cache, which is filled lazily and emptied
 * on teardown.
 */
public class CIPSModule extends ReactContextBaseJavaModule {

    /**
     * JavaScript finds this module under this name, which getName returns.
     */
    public static final String MODULE_NAME = "MRNCIPSModule";

    static {
        // Registers this class's resource identifier once, when the class is loaded.
        PaladinResources.register("c960420a746d71cb01e2efbece510184");
    }

    public CIPSModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Weak keys let the garbage collector drop an entry once its key string is no longer
     * referenced elsewhere; a dropped entry only costs another CIPStorageCenter.getInstance call
     * on the next lookup.
     */
    private Map<String, CIPStorageCenter> mCache = new WeakHashMap<>();

    @Override
    public void onCatalystInstanceDestroy() {
        // Clearing the cache when the React instance is torn down stops it holding storage
        // instances tied to the old application context.
        super.onCatalystInstanceDestroy();
        mCache.clear();
    }

    private CIPStorageCenter getCIPStorageCenter(String sdk, int type) {
        // Builds the key by plain string concatenation, so sdk "user" with mode 1 is cached as
        // "user1".
        String key = sdk + type;
        CIPStorageCenter data = mCache.get(key);
        if (data == null) {
            // On a miss, asks CIPStorageCenter for the instance matching this context, sdk and
            // mode, then caches it for later calls.
            data = CIPStorageCenter.getInstance(getReactApplicationContext(), sdk, type);
            mCache.put(key, data);
        }
        return data;
    }

    @ReactMethod
    public void getAll(String sdk, ReadableMap readableMap, Promise promise) {
        // Unlike the single-key getters, an empty sdk here rejects the promise instead of
        // resolving a default.
        if (TextUtils.isEmpty(sdk)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {

            // A null options map gives mode 1 with StorageType.DEFAULT; see ReactCIPStorageConfig
            // for the other cases.
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            // The raw Map cast lets the library's result be passed to Arguments.makeNativeMap,
            // which copies it into a map the bridge can send to JavaScript.
            promise.resolve(Arguments.makeNativeMap((Map) getCIPStorageCenter(sdk, switchType.mode).getAll(switchType.config)));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void isExist(String sdk, String localKey, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(localKey)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            promise.resolve(getCIPStorageCenter(sdk, switchType.mode).isExist(localKey, switchType.config));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Result array is index-aligned with localKeys, one boolean per key, so JavaScript can match
     * each answer to the key at the same position.
     */
    @ReactMethod
    public void batchIsExist(String sdk, ReadableArray localKeys, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || localKeys == null) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            CIPStorageCenter data = getCIPStorageCenter(sdk, switchType.mode);
            WritableArray array = Arguments.createArray();
            for (Object localKey : ConversionUtil.toList(localKeys)) {
                // A null entry yields false without calling storage; any other entry is looked up
                // by its toString() form.
                array.pushBoolean(localKey == null ? false : data.isExist(localKey.toString(), switchType.config));
            }
            promise.resolve(array);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Removes each key in order and returns an index-aligned array of the per-key booleans
     * reported by storage.
     */
    @ReactMethod
    public void batchRemove(String sdk, ReadableArray localKeys, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || localKeys == null) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            CIPStorageCenter data = getCIPStorageCenter(sdk, switchType.mode);
            WritableArray array = Arguments.createArray();
            for (Object localKey : ConversionUtil.toList(localKeys)) {
                // A null entry yields false with no storage call, so its slot in the result stays
                // aligned with the key list.
                array.pushBoolean(localKey == null ? false : data.remove(localKey.toString(), switchType.config));
            }
            promise.resolve(array);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Reads many keys in one call; defaultValues, when given, supply both the default and the type
     * for the key at the same index.
     */
    @ReactMethod
    public void batchGetValues(String sdk, ReadableArray localKeys, ReadableArray defaultValues, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || localKeys == null) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            CIPStorageCenter data = getCIPStorageCenter(sdk, switchType.mode);
            WritableArray array = Arguments.createArray();
            // A null or short defaults array is allowed; keys without a matching default fall back
            // to a string read with a null default.
            int len = (defaultValues == null) ? 0 : defaultValues.size();
            List<Object> objects = ConversionUtil.toList(localKeys);
            for (int i = 0; i < objects.size(); i++) {
                Object localKey = objects.get(i);
                // Pushing null keeps the result aligned with the key list, so a null key at index
                // 2 gives null at index 2.
                if (localKey == null) {
                    array.pushNull();
                } else {
                    String key = localKey.toString();
                    // Example: keys [a, b, c] with defaults [true] read a with getBoolean(true),
                    // then b and c with getString(null).
                    if (len == 0 || i >= len) {
                        array.pushString(data.getString(key, (String) null, switchType.config));
                    } else {
                        ReadableType type = defaultValues.getType(i);
                        // The JavaScript type of the default selects which typed getter runs, so
                        // numbers are always read as doubles; map and array defaults fall through
                        // to a string read with a null default.
                        switch (type) {
                            case Boolean:
                                array.pushBoolean(data.getBoolean(key, defaultValues.getBoolean(i), switchType.config));
                                break;
                            case Number:
                                array.pushDouble(data.getDouble(key, defaultValues.getDouble(i), switchType.config));
                                break;
                            case String:
                                array.pushString(data.getString(key, defaultValues.getString(i), switchType.config));
                                break;
                            default:
                                array.pushString(data.getString(key, (String) null, switchType.config));
                                break;
                        }
                    }
                }
            }
            promise.resolve(array);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    /**
     * Writes many keys in one call; each value's JavaScript type picks the setter, and the result
     * holds one success flag per key.
     */
    @ReactMethod
    public void batchSetValues(String sdk, ReadableArray localKeys, ReadableArray localValues, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || localKeys == null) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            CIPStorageCenter data = getCIPStorageCenter(sdk, switchType.mode);
            WritableArray array = Arguments.createArray();
            int len = (localValues == null) ? 0 : localValues.size();
            List<Object> objects = ConversionUtil.toList(localKeys);
            for (int i = 0; i < objects.size(); i++) {
                Object localKey = objects.get(i);
                if (localKey == null) {
                    // A null key is reported as success even though nothing is written.
                    array.pushBoolean(true);
                } else {
                    String key = localKey.toString();
                    if (len == 0 || i >= len) {
                        // A key with no matching value, because localValues is null or shorter, is
                        // written as a null string.
                        array.pushBoolean(data.setString(key, (String) null, switchType.config));
                    } else {
                        ReadableType type = localValues.getType(i);
                        switch (type) {
                            case String:
                                array.pushBoolean(data.setString(key, localValues.getString(i), switchType.config));
                                break;
                            case Number:
                                // Every JavaScript number is stored through setDouble, so a later
                                // getInteger or getLong on that key depends on how the library
                                // converts stored doubles.
                                array.pushBoolean(data.setDouble(key, localValues.getDouble(i), switchType.config));
                                break;
                            case Null:
                                array.pushBoolean(data.setString(key, (String) null, switchType.config));
                                break;
                            case Boolean:
                                array.pushBoolean(data.setBoolean(key, localValues.getBoolean(i), switchType.config));
                                break;
                            default:
                                // Map and array values are not written; the slot reports false
                                // instead.
                                array.pushBoolean(false);
                                break;
                        }
                    }
                }
            }
            promise.resolve(array);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void remove(String sdk, String localKey, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(localKey)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            promise.resolve(getCIPStorageCenter(sdk, switchType.mode).remove(localKey, switchType.config));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void clear(String sdk, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            promise.resolve(getCIPStorageCenter(sdk, switchType.mode).clear(switchType.config));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void updateUserId(String userId, Promise promise) {
        if (TextUtils.isEmpty(userId)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            CIPStorageCenter.setUserId(userId, getReactApplicationContext());
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setBoolean(String sdk, String localKey, boolean localValue, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(localKey)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            // Resolves with the boolean that setBoolean returns.
            promise.resolve(getCIPStorageCenter(sdk, switchType.mode).setBoolean(localKey, localValue, switchType.config));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getBoolean(String sdk, String localKey, boolean defaultValue, ReadableMap readableMap, Promise promise) {
        // Getters resolve the caller's default instead of rejecting, so JavaScript reads never
        // fail on bad arguments.
        if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(localKey)) {
            promise.resolve(defaultValue);
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            promise.resolve(getCIPStorageCenter(sdk, switchType.mode).getBoolean(localKey, defaultValue, switchType.config));
        } catch (Exception e) {
            // Storage or option-parsing failures also fall back to the default; the stack trace is
            // the only trace of the error.
            promise.resolve(defaultValue);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setInteger(String sdk, String localKey, double localValue, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(localKey)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            // JavaScript sends numbers as doubles; the int cast truncates toward zero, so 3.9
            // becomes 3 and -3.9 becomes -3, and values past the int range saturate at
            // Integer.MAX_VALUE or MIN_VALUE.
            promise.resolve(getCIPStorageCenter(sdk, switchType.mode).setInteger(localKey, (int) localValue, switchType.config));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getInteger(String sdk, String localKey, double defaultValue, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(localKey)) {
            // On this early return and in the catch, the untruncated double default is resolved,
            // so a default of 2.5 comes back as 2.5 here but as 2 from the storage path.
            promise.resolve(defaultValue);
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            promise.resolve(getCIPStorageCenter(sdk, switchType.mode).getInteger(localKey, (int) defaultValue, switchType.config));
        } catch (Exception e) {
            promise.resolve(defaultValue);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setLong(String sdk, String localKey, double localValue, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(localKey)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            // The long cast truncates the fractional part, so 10.7 is stored as 10.
            promise.resolve(getCIPStorageCenter(sdk, switchType.mode).setLong(localKey, (long) localValue, switchType.config));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getLong(String sdk, String localKey, double defaultValue, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(localKey)) {
            promise.resolve(defaultValue);
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            // Cast back to double for the bridge; longs beyond 2^53 lose precision in that
            // conversion.
            promise.resolve((double) getCIPStorageCenter(sdk, switchType.mode).getLong(localKey, (long) defaultValue, switchType.config));
        } catch (Exception e) {
            promise.resolve(defaultValue);
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void setFloat(String sdk, String key, float value, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(key)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            // The value reaches this method already narrowed to float by the bridge, so it carries
            // only float precision.
            promise.resolve(getCIPStorageCenter(sdk, switchType.mode).setFloat(key, value, switchType.config));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getFloat(String sdk, String key, float defaultValue, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(key)) {
            promise.resolve(defaultValue);
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            float value = getCIPStorageCenter(sdk, switchType.mode).getFloat(key, defaultValue, switchType.config);
            // Going through the float's shortest decimal string avoids widening noise: 0.1f would
            // widen to 0.10000000149011612, but "0.1" parses to 0.1. NaN or infinity makes
            // BigDecimal throw, which the catch turns into the default.
            promise.resolve(new BigDecimal(String.valueOf(value)).doubleValue());
        } catch (Exception e) {
            promise.resolve(defaultValue);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setDouble(String sdk, String key, double value, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(key)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            promise.resolve(getCIPStorageCenter(sdk, switchType.mode).setDouble(key, value, switchType.config));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getDouble(String sdk, String key, double defaultValue, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(key)) {
            promise.resolve(defaultValue);
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            promise.resolve(getCIPStorageCenter(sdk, switchType.mode).getDouble(key, defaultValue, switchType.config));
        } catch (Exception e) {
            promise.resolve(defaultValue);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setString(String sdk, String localKey, String localValue, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(localKey)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            // A null localValue from JavaScript is passed through unchanged to setString.
            promise.resolve(getCIPStorageCenter(sdk, switchType.mode).setString(localKey, localValue, switchType.config));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getString(String sdk, String localKey, String defaultValue, ReadableMap readableMap, Promise promise) {
        if (TextUtils.isEmpty(sdk) || TextUtils.isEmpty(localKey)) {
            promise.resolve(defaultValue);
            return;
        }
        try {
            ReactCIPStorageConfig switchType = new ReactCIPStorageConfig(readableMap);
            // Resolves the stored string, or defaultValue when storage returns it for a missing
            // key.
            promise.resolve(getCIPStorageCenter(sdk, switchType.mode).getString(localKey, defaultValue, switchType.config));
        } catch (Exception e) {
            promise.resolve(defaultValue);
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Parses the optional JavaScript options map into the storage mode and StorageType that every
     * storage call in this module uses.
     */
    private static class ReactCIPStorageConfig {
        public final int mode;
        public final StorageType config;

        ReactCIPStorageConfig(ReadableMap readableMap) {
            if (readableMap == null) {
                // With no options at all, the type is DEFAULT rather than the STORAGE chosen for
                // an empty map.
                mode = 1;
                config = StorageType.DEFAULT;
            } else {
                // A missing "mode" means 1; the mode selects the storage instance through
                // getCIPStorageCenter.
                mode = readableMap.hasKey("mode") ? readableMap.getInt("mode") : 1;
                boolean isStorage = readableMap.hasKey("isStorage") ? readableMap.getBoolean("isStorage") : true;
                boolean isUserRelated = readableMap.hasKey("isUserRelated") ? readableMap.getBoolean("isUserRelated") : false;
                // isStorage defaults to true and isUserRelated to false, so {} gives STORAGE,
                // {isUserRelated: true} gives STORAGE_USER, {isStorage: false} gives CACHE, and
                // both flipped give CACHE_USER.
                if (isStorage) {
                    config = isUserRelated ? StorageType.STORAGE_USER : StorageType.STORAGE;
                } else {
                    config = isUserRelated ? StorageType.CACHE_USER : StorageType.CACHE;
                }
            }
        }

    }

}
