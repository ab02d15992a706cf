/*
 * Wraps a CIPStorageCenter store named jsbridge_storage to write, read, remove and clear string
 * values; every method does nothing, or returns an empty string, when the context is null.
 */
package com.dianping.titans.utils

import android.content.Context

import com.meituan.android.cipstorage.CIPStorageCenter
import com.meituan.android.cipstorage.StorageType
import com.meituan.android.paladin.b

/**
 * desc: 共享配置存储工具封装
 */
object SharedConfig {
    /**
     * Runs once, on first access of SharedConfig.
     */
    init {
        b.a("1adcc26c5153c9a7c3de10d290a059d8")
    }

    private const val KEY_SHARED_NAME = "jsbridge_storage"

    fun putSharedValue(context: Context?, key: String?, value: String?) {
        context?.let {
            // Values are written as CONFIG_NON_USER_CACHE, the type getSharedValue reads from.
            CIPStorageCenter.instance(context, KEY_SHARED_NAME).setString(key, value, StorageType.CONFIG_NON_USER_CACHE)
        }
    }

    @JvmStatic
    fun getSharedValue(context: Context?, key: String?): String {
        return context?.let {
            // A missing key yields the default empty string.
            CIPStorageCenter.instance(context, KEY_SHARED_NAME).getString(key, "", StorageType.CONFIG_NON_USER_CACHE)
        } ?: ""
    }

    @JvmStatic
    fun removeSharedValue(context: Context?, key: String?) {
        context?.let {
            CIPStorageCenter.instance(context, KEY_SHARED_NAME).remove(key)
        }
    }

    fun clearSharedValue(context: Context?) {
        context?.let {
            CIPStorageCenter.instance(context, KEY_SHARED_NAME).clear()
        }
    }
}
