/*
 * Holds title bar settings; every field stays null until assigned.
 */
package com.dianping.shield.dynamic.model.vc

open class TitleBarInfo {
    var barColor: String? = null
    var style: Int? = null
    var barAlphaThreshold: Int? = null
}
