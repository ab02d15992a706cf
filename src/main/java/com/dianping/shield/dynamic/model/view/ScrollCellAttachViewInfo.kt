/*
 * ViewInfo with a single nullable onAttachStatusChanged string, which is null by default.
 */
package com.dianping.shield.dynamic.model.view

class ScrollCellAttachViewInfo : ViewInfo() {
    var onAttachStatusChanged: String? = null
}
