/*
 * Builds its view info as a FixedMarginViewInfo rather than the base type by overriding
 * createViewInfo. All other behaviour is inherited from MRNModuleViewItemWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.viewitems

import com.dianping.shield.dynamic.model.view.FixedMarginViewInfo
import com.dianping.shield.dynamic.model.view.ViewInfo
import com.facebook.react.bridge.ReactContext
import com.meituan.android.paladin.Paladin

open class MRNModuleFixedMarginViewItemWrapperView<T: FixedMarginViewInfo>(reactContext: ReactContext): MRNModuleViewItemWrapperView<T>(reactContext) {

    companion object {
        init {
            Paladin.record("ed6362324d6d08586114e652149a61a9")
        }
    }

    override fun createViewInfo(): ViewInfo {
        return FixedMarginViewInfo()
    }

}
