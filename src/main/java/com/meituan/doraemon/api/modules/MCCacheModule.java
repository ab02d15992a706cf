/*
 * Stores values for the JS layer under string keys through the context's MCCacheManager. invoke
 * dispatches five storage calls. setStorage saves the whole argument map as JSON text, and
 * getStorage parses it back and returns only its data field with its JSON type kept. Results reach
 * the callback as success or as a numbered failure with its ErrorCodeMsg message; an unknown
 * method name is also code-logged.
 */
package com.meituan.doraemon.api.modules;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MCCacheModule：
 * 单个App最大数据量为10MB
 *
 * @see MCCacheManager
 */

public final class MCCacheModule extends MCBaseModule {

    /**
     * 10 * 1024 = 10240, reported in KB as limitSize; MAX_LIMIT_SIZE is the byte form, 10240 *
     * 1024 = 10485760.
     */
    public static final int MAX_LIMIT_SIZE_KB = 10 * 1024;
    public static final int MAX_LIMIT_SIZE = MAX_LIMIT_SIZE_KB * 1024;
    private static final String KEY = "key";
    private static final String DATA_KEY = "data";

    static {
        PaladinResources.register("aa91250b8cee185a8030441df5fd96b9");
    }

    public MCCacheModule(MCContext context) {
        super(context);
    }

    @Override
    public void invoke(String key, IModuleMethodArgumentMap arguments, IModuleResultCallback resultCallback) {
        switch (key) {
            case "setStorage":
                setStorage(arguments, resultCallback);
                break;
            case "getStorage":
                getStorage(arguments, resultCallback);
                break;
            case "removeStorage":
                removeStorage(arguments, resultCallback);
                break;
            case "clearStorage":
                clearStorage(arguments, resultCallback);
                break;
            case "getStorageInfo":
                getStorageInfo(arguments, resultCallback);
                break;
            default:
                ErrorCodeMsg.notExistFunctionCallBack(key, resultCallback);
                MCLog.codeLog(getModuleName(), new Throwable("MethodKey:" + key));
                break;
        }
    }

    private boolean checkCacheSizeValide() {
        return getCacheManager().getAllStorageSize() < MAX_LIMIT_SIZE;
    }

    /**
     * Only the presence of key is checked. The stored text is the entire argument map, key
     * included, so a call without data still stores a map that simply has no data field. A false
     * result from the manager is reported as 4011.
     */
    private void setStorage(@Nullable IModuleMethodArgumentMap arguments,
                            @Nullable IModuleResultCallback resultCallback) {
        boolean result;
        if (arguments == null || !arguments.hasKey(KEY)) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
            return;
        }
        result = getCacheManager().setStorage(arguments.getString(KEY), arguments.toJSONObject().toString());
        if (result) {
            resultCallback.success(null);
        } else {
            resultCallback.fail(4011, ErrorCodeMsg.getMsg(4011));
        }
    }

    private void getStorage(@Nullable IModuleMethodArgumentMap arguments,
                            @Nullable IModuleResultCallback resultCallback) {
        if (arguments == null || !arguments.hasKey(KEY)) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
            return;
        }
        // An absent key and a stored empty string both read as empty here and fail with 4003.
        String value = getCacheManager().getStorage(arguments.getString(KEY), "");
        if (TextUtils.isEmpty(value)) {
            resultCallback.fail(4003, ErrorCodeMsg.getMsg(4003));
        } else {
            JSONObject jsonObject = null;
            IModuleMethodArgumentMap temp = getModuleArgumentFactory().createMethodArgumentMapInstance();
            IModuleMethodArgumentMap result = getModuleArgumentFactory().createMethodArgumentMapInstance();
            // Parse failures are swallowed, and temp then holds no entries.
            try {
                jsonObject = new JSONObject(value);
                temp.append(jsonObject);
            } catch (JSONException ignore) {
            }
            unparcelData(result, temp, temp.getType(DATA_KEY));
            resultCallback.success(result);
        }
    }

    /**
     * Copies data from temp into targetMap under the same key, choosing the put method from the
     * stored type; a type outside the listed cases is logged and adds nothing.
     */
    private void unparcelData(@NonNull IModuleMethodArgumentMap targetMap,
                              @NonNull IModuleMethodArgumentMap temp,
                              ModuleArgumentType type) {
        switch (type) {
            case Null:
                targetMap.putNull(DATA_KEY);
                break;
            case String:
                targetMap.putString(DATA_KEY, temp.getString(DATA_KEY));
                break;
            case Number:
                // Numbers are read as double first, falling back to int only if that read throws.
                try {
                    targetMap.putDouble(DATA_KEY, temp.getDouble(DATA_KEY));
                } catch (Exception e) {
                    targetMap.putInt(DATA_KEY, temp.getInt(DATA_KEY));
                }
                break;
            case Boolean:
                targetMap.putBoolean(DATA_KEY, temp.getBoolean(DATA_KEY));
                break;
            case Array:
                targetMap.putArray(DATA_KEY, temp.getArray(DATA_KEY));
                break;
            case Map:
                targetMap.putMap(DATA_KEY, temp.getMap(DATA_KEY));
                break;
            default:
                MCLog.codeLog(getModuleName(), "getStorage data type not support!");
                break;
        }
    }

    private void removeStorage(@Nullable IModuleMethodArgumentMap arguments,
                               IModuleResultCallback resultCallback) {
        if (arguments == null || !arguments.hasKey(KEY)) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
            return;
        }
        // A false result from the manager is reported as 4005.
        boolean result = getCacheManager().removeStorage(arguments.getString(KEY));
        if (result) {
            resultCallback.success(null);
        } else {
            resultCallback.fail(4005, ErrorCodeMsg.getMsg(4005));
        }
    }

    private void clearStorage(@SuppressWarnings("unused") @Nullable IModuleMethodArgumentMap arguments,
                              IModuleResultCallback resultCallback) {
        // Arguments are ignored; a false result from the manager is reported as 4007.
        boolean result = getCacheManager().clearStorage();
        if (result) {
            resultCallback.success(null);
        } else {
            resultCallback.fail(4007, ErrorCodeMsg.getMsg(4007));
        }
    }

    /**
     * currentSize is the byte total shifted right by 10, i.e. whole KB rounded down: 5000 bytes
     * gives 4. keys is copied from the manager's key list.
     */
    private void getStorageInfo(@SuppressWarnings("unused") @Nullable IModuleMethodArgumentMap arguments,
                                IModuleResultCallback resultCallback) {
        int allStorageSize = getCacheManager().getAllStorageSize();
        IModuleMethodArgumentMap resultMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
        IModuleMethodArgumentArray keysArray = getModuleArgumentFactory().createMethodArgumentArrayInstance();
        keysArray.copyFrom(getCacheManager().getAllKeys());
        resultMap.putInt("limitSize", MAX_LIMIT_SIZE_KB);
        resultMap.putInt("currentSize", allStorageSize >> 10);
        resultMap.putArray("keys", keysArray);
        resultCallback.success(resultMap);
    }

    private MCCacheManager getCacheManager() {
        return getMCContext().getCacheManager();
    }

    @Override
    public String getModuleName() {
        return "MCCacheManager";
    }
}
