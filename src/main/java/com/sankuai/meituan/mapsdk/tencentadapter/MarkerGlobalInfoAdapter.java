/*
 * Binds the generic MarkerGlobalInfo to the Tencent Marker type without adding any members of its
 * own.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import com.meituan.android.paladin.Paladin;
import com.sankuai.meituan.mapsdk.maps.MarkerGlobalInfo;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

class MarkerGlobalInfoAdapter extends MarkerGlobalInfo<Marker> {
    static {
        Paladin.record("26a3af4cd8e23b158782f96cb27f52c3");
    }
}
