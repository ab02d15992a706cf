/*
 * Callbacks for a roster screen, delivering the buddy list and single user info lookups.
 */
package com.sankuai.xm.ui.service;

import com.sankuai.xm.ui.entity.UIInfo;

import java.util.ArrayList;

public interface IRosterListFragmentListener {
    void onGetBuddyList(ArrayList<UIInfo> uiInfos);

    void onQueryUInfoRes(long uid, UIInfo uInfo);
}
