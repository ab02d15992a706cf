/*
 * Turns one conversation response into chat rows. Each element of its MessageInfoDoList becomes an
 * entity holding the id, text, status and time. Each row also gets a name and picture, chosen by
 * sender from the shop and user fields of the outer object.
 */
package com.dianping.chat.entity;

import com.dianping.archive.DPObject;

public class ChatItemEntity extends PullToRefreshListBaseEntity {

    /**
     * 当为本地消息且发送中时，值为true，反之为false
     */
    public boolean local = false;

    public final static int MSG_TYPE_USER = 0;
    public final static int MSG_TYPE_SHOP = 1;

    public int id;
    public String name;
    public String avatar;
    public String message;
    public String updateTime;
    public int messageStatus;

    /**
     * Returns an empty array when obj is null or the list is missing or empty. A messageStatus of
     * 1 (MSG_TYPE_SHOP) takes the shop's name and logo. Any other value, such as 0, takes the
     * user's name and face.
     */
    public static ChatItemEntity[] from(DPObject obj) {
        if (obj == null) {
            return new ChatItemEntity[0];
        }
        DPObject[] messageInfoDoList = obj.getArray("MessageInfoDoList");
        if (messageInfoDoList == null || messageInfoDoList.length == 0) {
            return new ChatItemEntity[0];
        }
        String shopLogo = obj.getString("ShopLogo");
        String userFace = obj.getString("UserFace");
        String shopName = obj.getString("ShopName");
        String userName = obj.getString("UserName");

        ChatItemEntity[] ret = new ChatItemEntity[messageInfoDoList.length];
        for (int i = 0, l = messageInfoDoList.length; i < l; i++) {
            DPObject entityDp = messageInfoDoList[i];
            ret[i] = new ChatItemEntity();
            ret[i].id = entityDp.getInt("Id");
            ret[i].message = entityDp.getString("Message");
            ret[i].messageStatus = entityDp.getInt("MessageStatus");
            ret[i].updateTime = entityDp.getString("UpdateTime");

            if (ret[i].messageStatus == MSG_TYPE_SHOP) {
                ret[i].name = shopName;
                ret[i].avatar = shopLogo;
            } else {
                ret[i].name = userName;
                ret[i].avatar = userFace;
            }
        }
        return ret;
    }

}
