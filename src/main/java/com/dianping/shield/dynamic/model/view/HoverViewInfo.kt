/*
 * Fixed-margin view model adding show and dismiss animation type codes and a needFollowScroll
 * flag, all nullable.
 */
package com.dianping.shield.dynamic.model.view

class HoverViewInfo : FixedMarginViewInfo(), HoverViewInfoProps {
    override var showAnimationType: Int? = null
    override var dismissAnimationType: Int? = null
    override var needFollowScroll: Boolean? = null
}
