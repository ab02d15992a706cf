/*
 * Lets a host build the left and right bar views, wiring each one to the given click listener.
 */
package com.dianping.communication.callback;

import android.view.View;

public interface CustomFlagInterface {

    void createLeftBar(View view, View.OnClickListener onClickListener);
    void createRightBar(View view, View.OnClickListener onClickListener);

}
