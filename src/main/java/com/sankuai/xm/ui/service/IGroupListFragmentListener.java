/*
 * Callbacks for a group list screen, delivering one group's info or the whole group list.
 */
package com.sankuai.xm.ui.service;

import com.sankuai.xm.ui.entity.UIInfo;

import java.util.ArrayList;

public interface IGroupListFragmentListener {
    void onQueryGInfoRes(long chatId, UIInfo uiInfo);

    void onGrpListGetRes(ArrayList<UIInfo> uiInfos);
}
