/*
 * Builds its view info as a ReusableViewInfo by overriding createViewInfo. All other behaviour is
 * inherited unchanged from MRNModuleViewItemWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.items.viewitems

import com.dianping.shield.dynamic.model.view.ReusableViewInfo
import com.dianping.shield.dynamic.model.view.ViewInfo
import com.facebook.react.bridge.ReactContext
import com.meituan.android.paladin.Paladin

open class MRNModuleReusableViewItemWrapperView<T: ReusableViewInfo>(reactContext: ReactContext): MRNModuleViewItemWrapperView<T>(reactContext) {

    companion object {
        init {
            Paladin.record("b7d243dab6ad3d648ac405cdeb651700")
        }
    }

    override fun createViewInfo(): ViewInfo {
        return ReusableViewInfo()
    }

}
