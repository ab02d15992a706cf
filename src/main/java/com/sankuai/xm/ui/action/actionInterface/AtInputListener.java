/*
 * Callback given the fragment and a request code for an at-input event.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.support.v4.app.Fragment;

public interface AtInputListener {
    void onAtInput(Fragment fragment, int requestCode);
}
