/*
 * ReusableViewInfo with optional marginInfo and autoMargin settings, both null until assigned.
 */
package com.dianping.shield.dynamic.model.view

import com.dianping.shield.dynamic.model.extra.MarginInfo

class HeaderFooterViewInfo : ReusableViewInfo(), HeaderFooterViewInfoProps {
    override var marginInfo: MarginInfo? = null
    override var autoMargin: Boolean? = null
}
