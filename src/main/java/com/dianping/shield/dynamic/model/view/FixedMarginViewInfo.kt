/*
 * ViewInfo subtype with an optional fixedMarginInfo; ExtraViewInfo and HoverViewInfo extend it.
 */
package com.dianping.shield.dynamic.model.view

import com.dianping.shield.dynamic.model.extra.MarginInfo

open class FixedMarginViewInfo : ViewInfo(), FixedMarginViewInfoProps {
    override var fixedMarginInfo: MarginInfo? = null
}
