/*
 * ViewInfo carrying a nullable onTabSelectedStatusChanged string and an IndexPath anchor, both
 * null by default.
 */
package com.dianping.shield.dynamic.model.view

import com.dianping.shield.entity.IndexPath

class TabViewInfo : ViewInfo(), TabViewInfoProps {
    override var onTabSelectedStatusChanged: String? = null
    override var anchorIndexPath: IndexPath? = null
}
