/*
 * Callbacks that receive a view and click listener for the left or right bar.
 */
package com.dianping.communication.callback;

import android.view.View;

public interface NavBarCallback {
    void createLeftBar(View view, View.OnClickListener onClickListener);

    void createRightBar(View view, View.OnClickListener onClickListener);
}
