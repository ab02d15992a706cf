/*
 * Builds message summary rows from response objects, one per element, copying the unread count,
 * message text and update time.
 */
package com.dianping.chat.entity;

import com.dianping.archive.DPObject;

public class MessageItemEntity extends PullToRefreshListBaseEntity {

    private static final long serialVersionUID = -8852741132765963558L;

    public int iconRes;
    public String title;
    public int unReadNumber;
    public String message;
    public String updateTime;

    /**
     * Null or empty input yields an empty array. iconRes and title are not set here and stay 0 and
     * null.
     */
    public static MessageItemEntity[] from(DPObject[] objs) {
        if (objs == null || objs.length == 0) {
            return new MessageItemEntity[0];
        }
        MessageItemEntity[] ret = new MessageItemEntity[objs.length];
        for (int i = 0, l = objs.length; i < l; i++) {
            ret[i] = new MessageItemEntity();
            ret[i].unReadNumber = objs[i].getInt("UnReadNum");
            ret[i].message = objs[i].getString("Message");
            ret[i].updateTime = objs[i].getString("UpdateTime");
        }
        return ret;
    }

}
