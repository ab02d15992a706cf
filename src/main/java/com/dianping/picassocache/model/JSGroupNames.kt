/*
 * Holds an array of group names with a time and an app version, and converts it to and from a
 * DPObject.
 */
package com.dianping.picassocache.model

import com.dianping.archive.DPObject
import com.meituan.android.paladin.PaladinResources

class JSGroupNames {
    val names: kotlin.Array<String>?
    val time: Long
    val appVersion:Int

    companion object {
        init {
            PaladinResources.register("ade12d89620549e0186bf4379b39826c")
        }
    }

    constructor(dpObject: DPObject) {
        // The names are read from the key "groupName", which is the same key toDPObject writes
        // them under, so a round trip keeps them.
        this.names = dpObject.getStringArray("groupName")
        this.time = dpObject.getLong("time")
        this.appVersion = dpObject.getInt("appVersion")
    }

    /**
     * Unlike the DPObject constructor, this constructor requires a non-null names array.
     */
    constructor(names: kotlin.Array<String>, time: Long, appVersion: Int) {
        this.names = names
        this.time = time
        this.appVersion = appVersion
    }

    fun toDPObject(): DPObject {
        return DPObject()
                .edit()
                .putStringArray("groupName", this.names)
                .putLong("time", this.time)
                .putInt("appVersion", this.appVersion)
                .generate()
    }
}
