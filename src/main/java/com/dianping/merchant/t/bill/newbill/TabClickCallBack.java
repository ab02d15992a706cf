/*
 * Callback contract reporting a chosen tab view with its new and previous positions.
 */
package com.dianping.merchant.t.bill.newbill;

import android.view.View;

public interface TabClickCallBack {
    void tabChooseChanged(View tabView,int pos, int lastPos);
}
