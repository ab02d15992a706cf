/*
 * Implements share storage as a lazily created singleton that delegates saving, loading and
 * removal of share strings to JsBridgeStorage, keyed by the caller's id. When the environment
 * reports multiple processes, the constructor first opens the "jsbridge_storage" CIPStorageCenter
 * channel in mode 2, logging any failure instead of throwing it.
 */
package com.meituan.doraemon.api.storage.cache;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.log.MCLog;
import com.dianping.titans.utils.JsBridgeStorage;

public class MCShareCacheManager implements IShareStorage {

    static {
        PaladinResources.register("dd4bb7828559d0d0272ea829fe5f1694");
    }

    private static String CHANNEL_NAME = "jsbridge_storage";

    private static volatile MCShareCacheManager defaultCache = null;

    private static final String TAG = "MCShareCacheManager";

    private Context getContext() {
        return APIEnviroment.getInstance().getAppContext();
    }

    private MCShareCacheManager () {
        APIEnviroment api = APIEnviroment.getInstance();
        if (api.isMulProcess()) {
            try {
                CIPStorageCenter.getInstance(api.getAppContext(), CHANNEL_NAME, 2);
            } catch (Throwable e) {
                MCLog.codeLog(TAG, e);
            }
        }
    }

    public static IShareStorage instance() {
        if (null == defaultCache) {
            synchronized (MCShareCacheManager.class) {
                if (null == defaultCache) {
                    defaultCache = new MCShareCacheManager();
                }
            }
        }
        return defaultCache;
    }


    /**
     * 分享接口存数据
     */
    @Override
    public String setShareStorage(String id, String jsonModel) {
        // Empty or null data is not saved and yields null; otherwise the id itself is returned as
        // the key for later reads.
        if (!TextUtils.isEmpty(jsonModel)) {
            JsBridgeStorage.INSTANCE.save(getContext(), id, jsonModel);
            return id;
        }
        return null;
    }

    /**
     * 分享接口取数据
     */
    @Override
    public String getShareStorage(String id) {
        return JsBridgeStorage.load(getContext(), id);
    }

    /**
     * 从分享存取数据中手动删除
     */
    @Override
    public boolean removeShareStorage(String id) {
        // Returns true for any non-empty id, whether or not data existed under it.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        JsBridgeStorage.remove(getContext(), id);
        return true;
    }
}
