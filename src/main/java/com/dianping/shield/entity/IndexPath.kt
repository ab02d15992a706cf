/*
 * Holds a mutable section/row/index position whose default values mark it unavailable until a
 * caller fills in the fields.
 */
package com.dianping.shield.entity

import kotlin.jvm.JvmField

class IndexPath {

    /**
     * Section所在section索引，Unavailable情况下为-1
     */
    @JvmField
    var section = -1
    /**
     *  RowIndex所在section中的第几行, Unavailable情况下为-3
     */
    @JvmField
    var row = -3
    /**
     *  RowIndex所在section中的第几个item, Unavailable情况下为-3
     */
    @JvmField
    var index = -3
}
