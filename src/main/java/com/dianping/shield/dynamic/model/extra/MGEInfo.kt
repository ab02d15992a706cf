/*
 * Open, mutable holder of category, cid, bid and an optional labs map.
 */
package com.dianping.shield.dynamic.model.extra

open class MGEInfo {
    var category:String = ""
    var cid:String? = null
    var bid:String = ""
    var labs: HashMap<String, Any>?= null
}
