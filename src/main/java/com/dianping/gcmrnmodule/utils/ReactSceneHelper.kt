package com.dianping.gcmrnmodule.utils

import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.log.ReactPageManager
import com.meituan.android.mrn.container.IMRNScene
import com.meituan.android.mrn.container.MRNBaseActivity
import com.meituan.android.mrn.container.MRNBaseFragment
import com.meituan.android.paladin.b

object ReactSceneHelper {

    init {
        b.a("c9e8927e78305877409cbf9bb18d42d9")
    }

    /**
     * Returns the hosting activity if it is an MRN scene, otherwise looks up the
     * MRN fragment on the page stack that belongs to the same activity and root view.
     */
    fun getReactScene(reactContext: ReactContext, view: ReactRootView?): IMRNScene? {
        // An MRNBaseActivity host is returned directly, without consulting the page stack.
        val currentActivity = reactContext.baseContext
        if (currentActivity is MRNBaseActivity) {
            return currentActivity
        }

        val reactPageManager = ReactPageManager.sharedInstance()
        for (entry in reactPageManager.reactPageStack) {
            val page = entry.page
            if (page is MRNBaseFragment) {
                val fragment = page as MRNBaseFragment
                // The activity must be the same instance, and the root view is compared with ==,
                // so a null view matches only a fragment whose root view is also null. The first
                // match in stack order wins.
                if (fragment.activity === currentActivity && fragment.reactRootView == view) {
                    return page
                }
            }
        }
        return null
    }
}
