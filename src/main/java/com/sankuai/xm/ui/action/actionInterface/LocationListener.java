/*
 * Callback contract for location messages: locating from a fragment's list position, and showing
 * given GPS info on a map.
 */
package com.sankuai.xm.ui.action.actionInterface;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sankuai.xm.ui.adapter.UIGPSInfo;

public interface LocationListener {
    void onClickLocate(Fragment fragment, int position);
    void showOnMap(Context context, UIGPSInfo gpsInfo);
}
