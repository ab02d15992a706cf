/*
 * Open, mutable record of category, cid and an optional labs map.
 */
package com.dianping.shield.dynamic.model.extra

open class MPTInfo {
    var category:String = ""
    var cid:String = ""
    var labs: HashMap<String, Any>?= null
}
