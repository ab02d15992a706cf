/*
 * Sealed wrapper holding either an ExtraViewInfo or an ExtraReusableViewInfo, so callers can match
 * on the exact kind.
 */
package com.dianping.shield.dynamic.model.view

sealed class ExtraViewUnionType {
    /**
     * The fully qualified names are needed because these nested class names shadow the top-level
     * model classes.
     */
    data class ExtraViewInfo(val value: com.dianping.shield.dynamic.model.view.ExtraViewInfo):
        com.dianping.shield.dynamic.model.view.ExtraViewUnionType()
    data class ExtraReusableViewInfo(val value: com.dianping.shield.dynamic.model.view.ExtraReusableViewInfo):
        com.dianping.shield.dynamic.model.view.ExtraViewUnionType()
}

/**
 * Returns the wrapped value as the base ExtraViewInfo; the reusable case upcasts because
 * ExtraReusableViewInfo extends ExtraViewInfo.
 */
fun ExtraViewUnionType.unzipValue(): ExtraViewInfo {
    return when(this) {
        is ExtraViewUnionType.ExtraViewInfo -> {
            this.value
        }
        is ExtraViewUnionType.ExtraReusableViewInfo -> {
            this.value
        }
    }
}
