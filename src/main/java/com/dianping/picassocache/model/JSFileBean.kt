/*
 * Holds one cached script file: its name, time, content, hashcode, app version, update version and
 * preload flag, and converts it to and from a DPObject. The DPObject constructor reads the same
 * keys that toDPObject writes, so a bean written out can be rebuilt from its DPObject.
 */
package com.dianping.picassocache.model

import com.dianping.archive.DPObject
import com.meituan.android.paladin.PaladinResources

class JSFileBean {

    val name: String?
    val time: Long
    val content: String?
    val hashcode: String?
    val appVersion:Int
    /**
     * The five-argument constructor leaves this as "". Only the other two constructors set it, and
     * the private setter keeps outside code from changing it.
     */
    var jsUpdateVersion:String? = ""
        private set
    var isPreLoadCache:Boolean = false
        private set

    companion object {
        init {
            PaladinResources.register("03faa044f918a711d8b10de553e71cc1")
        }
    }

    /**
     * Leaves jsUpdateVersion as "" and isPreLoadCache as false.
     */
    constructor(
            name: String,
            hashcode: String,
            time: Long,
            content: String?,
            appVersion: Int
    ) {
        this.name = name
        this.time = time
        this.content = content
        this.hashcode = hashcode
        this.appVersion = appVersion
    }

    constructor(name:String, hashcode:String, time:Long, content:String?, appVersion:Int,jsUpdateVersion:String?, isPreLoadCache:Boolean){
        this.name = name
        this.time = time
        this.content = content
        this.hashcode = hashcode
        this.appVersion = appVersion
        this.jsUpdateVersion = jsUpdateVersion
        this.isPreLoadCache = isPreLoadCache
    }

    /**
     * The nullable fields take whatever the getters return for missing keys.
     */
    constructor(dpObject: DPObject) {
        this.name = dpObject.getString("name")
        this.time = dpObject.getLong("time")
        this.content = dpObject.getString("content")
        this.hashcode = dpObject.getString("hashcode")
        this.appVersion = dpObject.getInt("appVersion")
        this.jsUpdateVersion = dpObject.getString("jsUpdateVersion")
        this.isPreLoadCache = dpObject.getBoolean("isPreLoadCache")
    }

    fun toDPObject(): DPObject {

        return DPObject()
                .edit()
                .putString("name", this.name)
                .putLong("time", this.time)
                .putString("hashcode", this.hashcode)
                .putString("content", this.content)
                .putInt("appVersion", this.appVersion)
                .putString("jsUpdateVersion", this.jsUpdateVersion)
                .putBoolean("isPreLoadCache", this.isPreLoadCache)
                .generate()
    }
}
