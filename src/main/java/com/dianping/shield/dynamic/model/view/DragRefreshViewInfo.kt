/*
 * A ViewInfo that adds drag-to-refresh settings from DragRefreshViewInfoProps: a threshold, two
 * strings and an onPull flag, all nullable and null by default.
 */
package com.dianping.shield.dynamic.model.view

class DragRefreshViewInfo : ViewInfo(), DragRefreshViewInfoProps {
    override var threshold: Int? = null

    override var onRefreshSuccess: String? = null
    override var onDragRefreshStatusChanged: String? = null
    override var onPull: Boolean? = null
}
