/*
 * A single callback delivering the UIInfo looked up for a chat id.
 */
package com.sankuai.xm.ui.service;

import com.sankuai.xm.ui.entity.UIInfo;

public interface IPubListFragmentListener {
    void onQueryUIInfoRes(long chatId, UIInfo uiInfo);
}
