/*
 * Pairs a skeleton data string with a mutable list of spare views kept for reuse.
 */
package com.dianping.gcmrnmodule.skeleton

import android.view.View
import com.meituan.android.paladin.b

data class MRNModuleSkeletonViewReuseRepo(
    var skeletonData: String,
    var unusedViews: ArrayList<View>
) {
    companion object {
        /**
         * Runs once, when the companion object is first initialized.
         */
        init {
            // Paladin class registration
            b.a("c55603673b81d4f81432b5b9b036a89f")
        }
    }
}
