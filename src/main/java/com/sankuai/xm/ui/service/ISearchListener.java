/*
 * A callback delivering a result code and the matching UIInfo entries from a local search.
 */
package com.sankuai.xm.ui.service;

import com.sankuai.xm.ui.entity.UIInfo;

import java.util.List;

public interface ISearchListener {
    void onLocalSearchRes(int res, List<UIInfo> uiInfoList);
}
