/*
 * Declares a getter for a frame layout that may be null.
 */
package com.dianping.shield.bridge.feature

import android.widget.FrameLayout

interface PageContainerCommonInterface {

    fun getRecyclerViewLayout(): FrameLayout?

}
