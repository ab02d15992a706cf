/*
 * Extends ExtraViewInfo with the ReusableViewInfoProps members, so it also inherits the fixed
 * margin and interaction settings; each new field defaults to null.
 */
package com.dianping.shield.dynamic.model.view

class ExtraReusableViewInfo : ExtraViewInfo(), ReusableViewInfoProps {
    override var willDisplayCallback: String? = null
    override var didEndDisplayingCallback: String? = null
    override var reuseIdentifier: String? = null
    override var estimatedHeight: Int? = null
    override var skeletonData: Any? = null
}
