/*
 * Kotlin extensions that read org.json values as nullable types, so callers can tell a missing key
 * from a default value. The JSONObject query helpers check has first and return null for absent
 * keys. The JSONArray helpers rely on the opt methods alone. The remaining helpers turn a value
 * into a ColorUnionType or copy an object into a HashMap.
 */
package com.dianping.picassomodule.model

import com.dianping.shield.dynamic.model.extra.ColorUnionType
import com.meituan.android.paladin.PaladinResources
import org.json.JSONArray
import org.json.JSONObject

// Registers this file with Paladin when the file class is loaded.
private val paladinRegistration = PaladinResources.register("4bdb83cba2996c4e0c375ba7e36114be")

/**
 * A present key whose value cannot be read as a number gives optInt's 0, not null; for example,
 * {"n":"x"} gives 0.
 */
fun JSONObject.queryInt(key: String): Int? {
    return if (has(key)) {
        optInt(key)
    } else null
}

fun JSONObject.queryBoolean(key: String): Boolean? {
    return if (has(key)) {
        optBoolean(key)
    } else null
}

fun JSONObject.queryString(key: String): String? {
    return if (has(key)) {
        optString(key)
    } else null
}

/**
 * A present key whose value is not an object still returns null, from optJSONObject.
 */
fun JSONObject.queryJSONObject(key: String): JSONObject? {
    return if (has(key)) {
        optJSONObject(key)
    } else null
}

fun JSONObject.queryJSONArray(key: String): JSONArray? {
    return if (has(key)) {
        optJSONArray(key)
    } else null
}

fun JSONArray.queryJSONObject(index: Int): JSONObject? {
    return optJSONObject(index)
}

fun JSONArray.queryJSONArray(index: Int): JSONArray? {
    return optJSONArray(index)
}

fun JSONArray.queryString(index: Int): String? {
    // Passing null as the fallback makes a missing index return null instead of an empty string.
    return optString(index, null)
}

/**
 * A string value becomes StringColor and an object becomes GradientColorInfo. Any other type, such
 * as a number, gives null.
 */
fun JSONObject.queryGradientColor(key: String): ColorUnionType? {
    var colorUnionType: ColorUnionType? = null
    val value: Any? = opt(key)
    if (value != null) {
        if (value is String) {
            colorUnionType = ColorUnionType.StringColor(value)
        } else if (value is JSONObject) {
            // Missing colors become empty strings, and a missing orientation stays null.
            val startColor = value.optString("startColor")
            val endColor = value.optString("endColor")
            val orientation = value.queryInt("orientation")
            colorUnionType = ColorUnionType.GradientColorInfo(startColor, endColor, orientation)
        }
    }
    return colorUnionType
}

/**
 * Values that are not strings are dropped; for example, {a:"x",b:1} gives {a=x}.
 */
fun JSONObject.toStringMap(): HashMap<String, String> {
    val returnMap = HashMap<String, String>()
    val jsonKeys = this.keys()
    jsonKeys.forEach {
        val value = this.opt(it)
        if (value is String) {
            returnMap[it] = value
        }
    }
    return returnMap
}

/**
 * Values are stored as org.json holds them, so nested objects stay JSONObject. JSONObject.NULL is
 * not a Kotlin null, so it is kept.
 */
fun JSONObject.toHashMap(): HashMap<String, Any> {
    val returnMap = HashMap<String, Any>()
    val jsonKeys = this.keys()
    jsonKeys.forEach {
        val value = this.opt(it)
        if (value != null) {
            returnMap[it] = value
        }
    }

    return returnMap
}
