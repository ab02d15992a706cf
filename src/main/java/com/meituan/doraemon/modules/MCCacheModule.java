/*
 * Backs the JS storage calls with the context's MCCacheManager. invoke dispatches five method keys
 * and answers each through the callback, with a numbered failure when the manager reports false.
 * setStorage saves the whole argument map as JSON under its key, and getStorage parses it back and
 * returns only its data field, keeping its type. A 10 MB total limit is checked before each write,
 * and getStorageInfo reports sizes in KB.
 */
package com.meituan.doraemon.modules;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentArray;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;
import com.meituan.doraemon.storage.cache.MCCacheManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class MCCacheModule extends MCBaseModule {
    /**
     * 10 × 1024 × 1024 = 10485760. MAX_LIMIT_SIZE_KB is the same limit divided by 1024, which is
     * 10240.
     */
    public static final int MAX_LIMIT_SIZE = 10 * 1024 * 1024;// 10M
    public static final int MAX_LIMIT_SIZE_KB = 10 * 1024;// 10M
    private static final String DATA_KEY = "data";
    private static final String KEY = "key";

    static {
        b.a("8b9b695e62f90d18246c5e7162d54170");
    }

    public MCCacheModule(MCContext mcContext) {
        super(mcContext);
    }

    @Override
    public void invoke(String methodKey, IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        switch (methodKey) {
            case "setStorage":
                setStorage(args, callback);
                break;
            case "getStorage":
                getStorage(args, callback);
                break;
            case "removeStorage":
                removeStorage(args, callback);
                break;
            case "clearStorage":
                clearStorage(args, callback);
                break;
            case "getStorageInfo":
                getStorageInfo(args, callback);
                break;
            // Unknown keys fail with 1001 and are logged together with the key.
            default:
                if (callback != null) {
                    callback.fail(1001, ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), new Throwable("MethodKey:" + methodKey));
                break;
        }
    }

    /**
     * True while the total already stored is below MAX_LIMIT_SIZE. For example, a total of
     * 10485759 still allows a write.
     */
    private boolean checkCacheSizeValide() {
        return getCacheManager().getAllStorageSize() < MAX_LIMIT_SIZE;
    }

    /**
     * 存储数据：以 key 保存整个参数对象
     */
    private void setStorage(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        // The stored string is the full argument map, key included, so getStorage has to pick data
        // out again. A full cache and a failed write both give 4011.
        if (checkCacheSizeValide() && getCacheManager().setStorage(args.getString(KEY), args.toJSONObject().toString())) {
            callback.success(null);
        } else {
            callback.fail(4011, ErrorCodeMsg.getMsg(4011));
        }
    }

    /**
     * 取出数据：成功时返回 data
     */
    private void getStorage(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        // A missing key returns the empty default, and an empty stored value is handled the same
        // way. Both fail with 4003.
        String str = getCacheManager().getStorage(args.getString(KEY), "");
        if (TextUtils.isEmpty(str)) {
            callback.fail(4003, ErrorCodeMsg.getMsg(4003));
        } else {
            IModuleMethodArgumentMap resultMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
            try {
                // If the stored text does not parse, the exception is ignored and resultMap stays
                // empty.
                resultMap.append(new JSONObject(str));
            } catch (JSONException e) {
            }
            IModuleMethodArgumentMap paramMap = getModuleArgumentFactory().createMethodArgumentMapInstance();
            ModuleArgumentType dataType = resultMap.getType("data");
            // Only the data entry is copied out, so the key and any other fields saved by
            // setStorage are not returned.
            unparcelData(paramMap, resultMap, dataType);
            callback.success(paramMap);
        }
    }

    /**
     * Copies data into tempParam with the accessor that matches its stored type, so a number,
     * string, boolean, map, array or null comes back as the same kind.
     */
    private void unparcelData(IModuleMethodArgumentMap tempParam, IModuleMethodArgumentMap resultParam,
                              ModuleArgumentType dataType) {
        switch (dataType) {
            case Null:
                tempParam.putNull(MCCacheModule.DATA_KEY);
                break;
            case Number:
                // getDouble is tried first. If that throws, the value is read again as an int.
                try {
                    tempParam.putDouble(MCCacheModule.DATA_KEY, resultParam.getDouble(MCCacheModule.DATA_KEY));
                } catch (Exception e) {
                    tempParam.putInt(MCCacheModule.DATA_KEY, resultParam.getInt(MCCacheModule.DATA_KEY));
                }
                break;
            case String:
                tempParam.putString(MCCacheModule.DATA_KEY, resultParam.getString(MCCacheModule.DATA_KEY));
                break;
            case Boolean:
                tempParam.putBoolean(MCCacheModule.DATA_KEY, resultParam.getBoolean(MCCacheModule.DATA_KEY));
                break;
            case Map:
                tempParam.putMap(MCCacheModule.DATA_KEY, resultParam.getMap(MCCacheModule.DATA_KEY));
                break;
            case Array:
                tempParam.putArray(MCCacheModule.DATA_KEY, resultParam.getArray(MCCacheModule.DATA_KEY));
                break;
            // Other types are only logged. The caller still gets success, with a map that has no
            // data entry.
            default:
                MCLog.codeLog(getModuleName(), "getStorage data type not support!");
                break;
        }
    }

    /**
     * 删除指定 key 的数据
     */
    private void removeStorage(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        if (getCacheManager().removeStorage(args.getString(KEY))) {
            callback.success(null);
        } else {
            callback.fail(4005, ErrorCodeMsg.getMsg(4005));
        }
    }

    /**
     * 清空所有数据
     */
    private void clearStorage(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        if (getCacheManager().clearStorage()) {
            callback.success(null);
        } else {
            callback.fail(4007, ErrorCodeMsg.getMsg(4007));
        }
    }

    /**
     * 获取存储信息：返回 keys、limitSize、currentSize（单位KB）
     */
    private void getStorageInfo(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        IModuleMethodArgumentMap invokeResult = getModuleArgumentFactory().createMethodArgumentMapInstance();
        invokeResult.putInt("limitSize", MAX_LIMIT_SIZE_KB);
        // Shifting right by 10 divides by 1024 and rounds down, so 5000 gives 4.
        invokeResult.putInt("currentSize", getCacheManager().getAllStorageSize() >> 10);
        IModuleMethodArgumentArray keysArray = getModuleArgumentFactory().createMethodArgumentArrayInstance();
        // The keys are copied into a new argument array so they can be returned to JS.
        keysArray.copyFrom(getCacheManager().getAllKeys());
        invokeResult.putArray("keys", keysArray);
        callback.success(invokeResult);
    }

    private MCCacheManager getCacheManager() {
        return getMCContext().getCacheManager();
    }

    @Override
    public String getModuleName() {

        // The name differs from the class name and also serves as the tag for this module's MCLog
        // entries.
        return "MCCacheManager";
    }
}
