/*
 * ReusableViewInfo plus an optional gridItemInfo that is null until assigned.
 */
package com.dianping.shield.dynamic.model.view

class GridItemViewInfo : ReusableViewInfo(), GridItemViewInfoProps {
    override var gridItemInfo: GridItemInfo? = null
}
