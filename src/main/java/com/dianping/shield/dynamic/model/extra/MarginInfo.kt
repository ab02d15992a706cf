/*
 * Holds optional top, bottom, left and right margins, each null until set.
 */
package com.dianping.shield.dynamic.model.extra

open class MarginInfo {
    var topMargin:Int? = null
    var bottomMargin:Int? = null
    var leftMargin:Int? = null
    var rightMargin:Int? = null
}
