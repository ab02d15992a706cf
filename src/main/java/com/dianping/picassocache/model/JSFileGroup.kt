/*
 * Holds a named list of JSFileBean objects and converts it to and from a DPObject, storing each
 * bean's own DPObject in a "jsFiles" array.
 */
package com.dianping.picassocache.model

import com.dianping.archive.DPObject
import com.meituan.android.paladin.PaladinResources

class JSFileGroup {

    val jsFiles:ArrayList<JSFileBean>
    private val name:String?

    companion object {
        init {
            PaladinResources.register("80fdc2c40113767e55bd7071132de94a")
        }
    }

    constructor(dpObject: DPObject){
        this.name = dpObject.getString("name")
        this.jsFiles = ArrayList<JSFileBean>()
        // A missing or empty array leaves jsFiles as the empty list created above.
        val files = dpObject.getArray("jsFiles") ?: return
        if (files.size == 0) return
        for(file in files){
            jsFiles.add(JSFileBean(file))
        }
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * show up in this group.
     */
    constructor(name:String, jsFiles:ArrayList<JSFileBean>){
        this.name = name
        this.jsFiles = jsFiles
    }

    fun toDPObject(): DPObject {
        val result = java.util.ArrayList<DPObject>()
        jsFiles.forEach { result.add(it.toDPObject()) }
        return DPObject()
                .edit()
                .putString("name", this.name)
                .putArray("jsFiles", result.toTypedArray())
                .generate()
    }
}
