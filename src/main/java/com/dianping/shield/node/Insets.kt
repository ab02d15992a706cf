/*
 * Four mutable side insets that start at zero; reset() sets all of them back to zero for reuse.
 */
package com.dianping.shield.node

class Insets {
    @JvmField
    var left: Int = 0
    @JvmField
    var top: Int = 0
    @JvmField
    var right: Int = 0
    @JvmField
    var bottom: Int = 0

    fun reset() {
        left = 0
        top = 0
        right = 0
        bottom = 0
    }
}
