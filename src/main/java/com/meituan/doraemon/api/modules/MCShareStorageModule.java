/*
 * Gives script callers a key-based store through the IShareStorage that MCContext provides as its
 * share manager. "setShareStorage" saves a string under a key produced by MCCacheManager.genKey()
 * and returns that key. "getShareStorage" and "removeShareStorage" take that key back. Callers
 * never choose keys, so the returned key is their only handle to the stored data.
 */
package com.meituan.doraemon.api.modules;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.storage.cache.IShareStorage;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;

/**
 * 跨小程序共享存储Module
 */
public final class MCShareStorageModule extends MCBaseModule {

    /**
     * "data" is both the argument name for set and the result field for get. "key" is both the
     * result field for set and the argument name for get and remove.
     */
    private static final String DATA_KEY = "data";
    private static final String KEY = "key";

    static {
        b.a("0e2b71ed2d62c26f6a951bfa4fe31389");
    }

    public MCShareStorageModule(MCContext context) {
        super(context);
    }

    @Override
    public void invoke(String methodName, IModuleMethodArgumentMap
            moduleMethodArgumentMap, IModuleResultCallback
                               moduleMethodResultCallback) {
        switch (methodName) {
            case "setShareStorage":
                setShareStorage(moduleMethodArgumentMap, moduleMethodResultCallback);
                break;
            case "getShareStorage":
                getShareStorage(moduleMethodArgumentMap, moduleMethodResultCallback);
                break;
            case "removeShareStorage":
                removeShareStorage(moduleMethodArgumentMap, moduleMethodResultCallback);
                break;

            default:
                ErrorCodeMsg.notExistFunctionCallBack(methodName, moduleMethodResultCallback);
                MCLog.codeLog(getModuleName(), new Throwable("MethodKey:" + methodName));
        }
    }

    /**
     * 设置共享数据
     */
    private void setShareStorage(IModuleMethodArgumentMap moduleMethodArgumentMap,
                                 IModuleResultCallback moduleMethodResultCallback) {
        if (moduleMethodArgumentMap == null ||
                !moduleMethodArgumentMap.hasKey(DATA_KEY)) {
            ErrorCodeMsg.paramsErrorCallBack(moduleMethodResultCallback);
            return;
        }

        // The key comes from genKey, not from the arguments. Whatever key the storage returns is
        // sent back, and an empty one is reported as a params error.
        String data = moduleMethodArgumentMap.getString(DATA_KEY);
        String key = getCacheManager().setShareStorage(MCCacheManager.genKey(), data);
        if (TextUtils.isEmpty(key)) {
            ErrorCodeMsg.paramsErrorCallBack(moduleMethodResultCallback);
            return;
        }
        IModuleMethodArgumentMap keyMap = getModuleArgumentFactory()
                .createMethodArgumentMapInstance();
        keyMap.putString(KEY, key);
        // The result map is {"key": <stored key>}.
        moduleMethodResultCallback.success(keyMap);
    }

    /**
     * 获取共享数据
     */
    private void getShareStorage(IModuleMethodArgumentMap moduleMethodArgumentMap,
                                 IModuleResultCallback moduleMethodResultCallback) {
        if (moduleMethodArgumentMap == null ||
                !moduleMethodArgumentMap.hasKey(KEY)) {
            ErrorCodeMsg.paramsErrorCallBack(moduleMethodResultCallback);
            return;
        }
        String key = moduleMethodArgumentMap.getString(KEY);
        String data = getCacheManager().getShareStorage(key);
        // A missing value and an empty stored value both produce error 4600.
        if (TextUtils.isEmpty(data)) {
            ErrorCodeMsg.errorCallBack(4600,
                    moduleMethodResultCallback);
            return;
        }

        IModuleMethodArgumentMap dataMap = getModuleArgumentFactory()
                .createMethodArgumentMapInstance();
        // The result map is {"data": <stored string>}.
        dataMap.putString(DATA_KEY, data);
        moduleMethodResultCallback.success(dataMap);
    }

    /**
     * 移除共享数据
     */
    private void removeShareStorage(IModuleMethodArgumentMap moduleMethodArgumentMap,
                                    IModuleResultCallback moduleMethodResultCallback) {
        if (moduleMethodArgumentMap == null ||
                !moduleMethodArgumentMap.hasKey(KEY)) {
            ErrorCodeMsg.paramsErrorCallBack(moduleMethodResultCallback);
            return;
        }
        String key = moduleMethodArgumentMap.getString(KEY);
        // The value is read first, so a missing or empty entry fails with 4500 before any removal
        // is attempted.
        String data = getCacheManager().getShareStorage(key);
        if (TextUtils.isEmpty(data)) {
            ErrorCodeMsg.errorCallBack(4500,
                    moduleMethodResultCallback);
            return;
        }
        // A removal that returns false fails with 4005. Success carries a null result.
        boolean isSuccess = getCacheManager().removeShareStorage(key);
        if (isSuccess) {
            moduleMethodResultCallback.success(null);
        } else {
            moduleMethodResultCallback.fail(4005,
                    ErrorCodeMsg.getMsg(4005));
        }
    }

    /**
     * Looks up the share manager from the context again on every call.
     */
    private IShareStorage getCacheManager() {
        return getMCContext().getShareManager();
    }

    @Override
    public String getModuleName() {
        return "MCShareStorageModule";
    }
}
