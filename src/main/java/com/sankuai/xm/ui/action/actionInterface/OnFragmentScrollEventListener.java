/*
 * Callback told which fragment saw a scroll starting from the left.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.support.v4.app.Fragment;

public interface OnFragmentScrollEventListener {
    void onScrollFromLeft(Fragment fragment);

}
