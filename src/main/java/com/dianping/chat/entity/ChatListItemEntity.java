/*
 * Maps each response object to one conversation summary row, holding the user, shop, branch, last
 * message, its time and the unread count.
 */
package com.dianping.chat.entity;

import com.dianping.archive.DPObject;

import java.io.Serializable;

public class ChatListItemEntity extends PullToRefreshListBaseEntity implements Serializable {

    private static final long serialVersionUID = -4685140183583052462L;

    public String userId;
    public String shopId;
    public String userFace;
    public String userName;
    public String lastMessageTimeStr;
    public String lastMessage;
    public int unReadNum;
    public String fromShop;
    public String branchName;

    /**
     * Null or empty input gives an empty array. Otherwise the result has one entry per input
     * object, in the same order.
     */
    public static ChatListItemEntity[] from(DPObject[] objs) {
        if (objs == null || objs.length == 0) {
            return new ChatListItemEntity[0];
        }
        ChatListItemEntity[] ret = new ChatListItemEntity[objs.length];
        for (int i = 0, l = objs.length; i < l; i++) {
            ret[i] = new ChatListItemEntity();
            ret[i].userId = objs[i].getString("UserId");
            ret[i].shopId = objs[i].getString("ShopId");
            ret[i].userFace = objs[i].getString("UserFace");
            ret[i].userName = objs[i].getString("UserName");
            ret[i].lastMessageTimeStr = objs[i].getString("LastMessgeTimeStr");
            ret[i].lastMessage = objs[i].getString("LastMessge");
            ret[i].fromShop = objs[i].getString("FromShop");
            ret[i].branchName = objs[i].getString("BranchName");
            // UnReadNum is read as an int. Every other field is kept as the string the response
            // supplies under its key.
            ret[i].unReadNum = objs[i].getInt("UnReadNum");
        }
        return ret;
    }

}
