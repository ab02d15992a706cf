/*
 * Contract for saving, reading and deleting share data as strings keyed by an id.
 */
package com.meituan.doraemon.api.storage.cache;

import android.support.annotation.NonNull;

public interface IShareStorage {
    /**
     * 分享接口存数据
     */
    public String setShareStorage(@NonNull String id, String jsonData);

    /**
     * 分享接口取数据
     */
    public String getShareStorage(String id);

    /**
     * 从分享存取数据中手动删除
     */
    public boolean removeShareStorage(String key);
}
