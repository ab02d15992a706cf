/*
 * Callbacks for a group member screen: user and group info lookups, the member list of a chat, and
 * add or remove results carrying the group id and the affected user ids.
 */
package com.sankuai.xm.ui.service;

import com.sankuai.xm.ui.entity.UIGMemberInfo;
import com.sankuai.xm.ui.entity.UIInfo;

import java.util.ArrayList;

public interface IGMemberFragmentListener {
    void onQueryUInfoRes(long uid, UIInfo uInfo);

    void onQueryGInfoRes(long uid, UIInfo uiInfo);

    void onQueryGrpMembersRes(long chatId, ArrayList<UIGMemberInfo> memberInfos);

    void onGroupMembersRemoveRes(int result, long gid, ArrayList<Long> uids);

    void onGroupMembersAddRes(int result, long gid, ArrayList<Long> uids);
}
