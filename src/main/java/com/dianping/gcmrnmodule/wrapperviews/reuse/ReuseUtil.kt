/*
 * Provides a sentinel reuse id and a check that accepts only non-null ids differing from it.
 */
package com.dianping.gcmrnmodule.wrapperviews.reuse

import com.meituan.android.paladin.b

object ReuseUtil {
    const val TAG: String = "Nihao12"
    const val INVALID_REUSEID: Int = -1

    init {
        b.a("97035e18f0fb58ee8429130fa19d3d5a")
    }

    /**
     * For example, null and -1 give false, while 0 gives true.
     */
    fun isValid(integer: Int?): Boolean {
        return integer != null && integer != INVALID_REUSEID
    }

    fun log(msg: String, tag: String = TAG) {
        // no-op
    }
}
