/*
 * Adds a nullable userInteractionEnabled flag on top of the FixedMarginViewInfo settings.
 */
package com.dianping.shield.dynamic.model.view

open class ExtraViewInfo : FixedMarginViewInfo(), ExtraViewInfoProps {
    override var userInteractionEnabled: Boolean? = null
}
