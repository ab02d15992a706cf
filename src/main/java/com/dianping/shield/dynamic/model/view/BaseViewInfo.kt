package com.dianping.shield.dynamic.model.view

import com.dianping.shield.dynamic.model.extra.MGEInfo
import org.json.JSONObject

/**
 * The fields every view a script sends carries: which script and data paint it, its type, and
 * what a tap on it does. Every field starts null (unset).
 */
open class BaseViewInfo {
    var identifier: String? = null
    var data: String? = null
    var jsName: String? = null
    var viewType: Int? = null
    var context: JSONObject? = null
    var reuseid: String? = null
    var events: Map<String, String>? = null
    var jumpUrl: String? = null
    var didSelectCallback: String? = null
    var viewMgeInfo: MGEInfo? = null
    var clickMgeInfo: MGEInfo? = null
    var midasInfo: com.dianping.shield.dynamic.model.extra.MidasInfo? = null
}
