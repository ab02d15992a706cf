/*
 * Holds one JS file entry from a response: its name and hash, plus content given whole or split
 * into parts.
 */
package com.dianping.picassocache

import com.meituan.android.paladin.PaladinResources

class JsFileSpec {
    var name: String? = null
    lateinit var hashcode: String
    var content: String? = null
    var parts: Array<String>? = null

    companion object {
        init {
            PaladinResources.register("132feca63eb538e2ce35cff85d7619ed")
        }
    }
}
