/*
 * Holds mutable, nullable cache parameters (a JS array, group and name), all null until assigned.
 */
package com.dianping.picassocache

import com.meituan.android.paladin.b

class PicassoCacheParameters {
    var jsArray: Array<String>? = null
    var jsGroup: String? = null
    var jsName: String? = null

    companion object {
        init {
            b.a("c06ce78fdf18ec9289cc070f66c57c9b")
        }
    }
}
