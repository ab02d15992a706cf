/*
 * Reads typed values from a React Native ReadableMap, returning the caller's default whenever the
 * map is null or lacks the key.
 */
package com.dianping.gcmrnmodule.utils

import com.facebook.react.bridge.ReadableMap
import com.meituan.android.paladin.b

object ReadableMapHelper {

    init {
        b.a("a0883245fb73a902790243aa32ad7212")
    }

    fun optInt(map: ReadableMap?, key: String, def: Int): Int {
        if (map != null && map.hasKey(key)) {
            // Only the key's presence is tested, so the stored value goes straight to getInt
            // unchecked.
            return map.getInt(key)
        }
        return def
    }

    fun optString(map: ReadableMap?, key: String, def: String): String {
        return if (map != null && map.hasKey(key)) {
            // A key that is present but yields null still falls back to def.
            map.getString(key) ?: def
        } else def
    }

    fun optDouble(map: ReadableMap?, key: String, def: Double): Double {
        if (map != null && map.hasKey(key)) {
            return map.getDouble(key)
        }
        return def
    }

    fun optBoolean(map: ReadableMap?, key: String, def: Boolean): Boolean {
        if (map != null && map.hasKey(key)) {
            return map.getBoolean(key)
        }
        return def
    }
}
