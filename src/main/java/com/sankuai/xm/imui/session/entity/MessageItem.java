/*
 * Wraps an IMMessage with the per-row state a message list shows (sender name, avatar, upload
 * progress, send and read status) and gives items a sort order. setMessage copies the message's
 * opposite status into msgOppositeStatus and an inverted flag, and setOppositeStatus writes that
 * flag back, inverted again, into the message. equals and hashCode delegate to the wrapped
 * message. compareTo orders by msgId when both ids are set and otherwise by sts, filling missing
 * sts values from cts as it goes.
 */
package com.sankuai.xm.imui.session.entity;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.Set;

public class MessageItem<M extends IMMessage> implements Comparable {
    private String key;
    private String name;
    private String avatar;
    private int flag;
    private int progress;
    private int sendStatus;
    private M message;
    private int readStatus;
    /**
     * Inverse of the message's opposite status: 1 when the message reports 0, otherwise 0.
     */
    private int oppositeStatusFlag;
    private int msgOppositeStatus;

    private Set<Long> uids;
    private Set<Long> extraUids;

    static {
        PaladinResources.register("704e4789793300319aafda01a8d73dce");
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareByMessage((MessageItem) o);
    }

    public M getMessage() {
        return message;
    }

    public void setMessage(M message) {
        this.message = message;
        if (message != null) {
            // For example, a message status of 0 gives flag 1 and a status of 2 gives flag 0; a
            // null message leaves both fields as they were.
            oppositeStatusFlag = message.getMsgOppositeStatus() == 0 ? 1 : 0;
            msgOppositeStatus = message.getMsgOppositeStatus();
        }
    }

    public String getMsgUuid() {
        return message != null ? message.getMsgUuid() : "";
    }

    public int getMsgStatus() {
        return message != null ? message.getMsgStatus() : 0;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The sender's avatar url. */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The 0 to 100 range comes only from the annotation; the setter stores any value it is given.
     */
    public void setProgress(@IntRange(from = 0, to = 100) int progress) {
        this.progress = progress;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public int getOppositeStatus() {
        return oppositeStatusFlag;
    }

    public void setOppositeStatus(int oppositeStatus) {
        this.oppositeStatusFlag = oppositeStatus;
        if (message != null) {
            // Writes the inverse back: a flag above 0 stores 0 on the message, and 0 or below
            // stores 1. msgOppositeStatus is not touched here.
            message.setMsgOppositeStatus(oppositeStatus > 0 ? 0 : 1);
        }
    }

    /**
     * 服务端消息状态
     */
    public int getMsgOppositeStatus() {
        return msgOppositeStatus;
    }

    /**
     * 服务端消息状态
     */
    public void setMsgOppositeStatus(int msgOppositeStatus) {
        this.msgOppositeStatus = msgOppositeStatus;
    }

    /**
     * Unlike getMsgUuid and getMsgStatus this has no null fallback, so a message must be set
     * before calling it.
     */
    public long getSts() {
        return message.getSts();
    }

    public void setUids(Set<Long> uids) {
        this.uids = uids;
    }

    public void setExtraUids(Set<Long> extraUids) {
        this.extraUids = extraUids;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || !(o instanceof MessageItem)) {
            return false;
        }

        // Two items that both hold no message are equal, which matches the 0 that hashCode returns
        // for them.
        if (message == null) {
            return ((MessageItem) o).getMessage() == null;
        }

        return message.equals(((MessageItem) o).getMessage());
    }

    @Override
    public int hashCode() {
        return message != null ? message.hashCode() : 0;
    }

    public int compareByMessage(@NonNull MessageItem o) {
        // Comparing changes both messages: one with sts of 0 or less gets its cts copied into sts,
        // so sts 0 with cts 1500 becomes sts 1500.
        if (message.getSts() <= 0) {
            message.setSts(message.getCts()); // 用创建时间排序
        }
        if (o.message.getSts() <= 0) {
            o.message.setSts(o.message.getCts()); // 用创建时间排序
        }
        // Ids decide only when both are nonzero, so ids 5 and 9 give -1 whatever their sts. If
        // either id is 0, the filled-in sts values decide.
        if (getMessage().getMsgId() != 0 && o.getMessage().getMsgId() != 0) {
            if (getMessage().getMsgId() > o.getMessage().getMsgId()) {
                return 1;
            } else if (getMessage().getMsgId() == o.getMessage().getMsgId()) {
                return 0;
            }
            return -1;
        } else {
            if (getSts() > o.getSts()) {
                return 1;
            } else if (getSts() == o.getSts()) {
                return 0;
            }
            return -1;
        }
    }
}
