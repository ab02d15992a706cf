/*
 * Holds grid placement values for a section cell: span count, span and column indexes, and section
 * bounds, all starting at zero.
 */
package com.dianping.shield.component.extensions.gridsection

import com.dianping.shield.component.extensions.common.ExtensionCell
import kotlin.jvm.JvmField

class GridSectionInfo2 : ExtensionCell() {

    @JvmField
    var spanCount = 0

    @JvmField
    var spanIndex = 0

    @JvmField
    var columnIndex = 0

    var sectionLeft = 0

    var sectionTop = 0

    var sectionWidth = 0

    var sectionHeight = 0

}
