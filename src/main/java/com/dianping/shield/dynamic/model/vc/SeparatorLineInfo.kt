package com.dianping.shield.dynamic.model.vc

/**
 * The separator lines a script sets for its rows: the colours of the top, middle and bottom lines
 * and the lines' left and right margins (dp). Every field starts null (unset).
 */
open class SeparatorLineInfo {
    var topLineColor: String? = null
    var middleLineColor: String? = null
    var bottomLineColor: String? = null
    var leftSeparatorMargin: Int? = null
    var rightSeparatorMargin: Int? = null
}
