package com.dianping.shield.dynamic.model.extra

/**
 * The ad (Midas) report of an item: its feedback, the urls reported when it is seen and when it
 * is tapped, and the extra values sent with them.
 */
open class MidasInfo {
    var feedback: String = ""
    var viewURLs: Array<String>? = null
    var clickURLs: Array<String>? = null
    var extra: HashMap<String, String>? = null
}
