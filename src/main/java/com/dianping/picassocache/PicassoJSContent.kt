/*
 * Holds one JS content record; reading hashcode before it is assigned throws
 * UninitializedPropertyAccessException, because it is lateinit.
 */
package com.dianping.picassocache

import com.meituan.android.paladin.b

class PicassoJSContent {
    var content: String? = null
    lateinit var hashcode: String
    var name: String? = null
    var contentList: Array<String>? = null

    companion object {
        init {
            b.a("132feca63eb538e2ce35cff85d7619ed")
        }
    }
}
