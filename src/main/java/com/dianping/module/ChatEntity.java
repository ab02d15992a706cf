/*
 * Holds one chat message: the sender's ID, name and avatar, a numeric message type and the text
 * content. Equality and hashing use only the sender name, the type and the content. Two messages
 * with different user IDs or avatars therefore count as equal when their name, type and text
 * match.
 */
package com.dianping.module;

public class ChatEntity {
    private String userId;
    private String groupSenderName;
    private String groupSenderAvatar;
    //消息类型
    private int type;
    //消息内容
    private String context;

    //userId
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    //发言者头像与名称
    public String getSenderAvatar() {
        return groupSenderAvatar;
    }

    public String getSenderName() {
        return groupSenderName;
    }

    public void setSenderAvatar(String groupSenderAvatar) {
        this.groupSenderAvatar = groupSenderAvatar;
    }

    public void setSenderName(String groupSenderName) {
        this.groupSenderName = groupSenderName;
    }

    //消息内容
    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    //消息类型
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof ChatEntity) {
            ChatEntity chatEntity = (ChatEntity) o;
            if (this.getType() != chatEntity.getType()) {
                return false;
            }
            if (groupSenderName != null ? !groupSenderName.equals(chatEntity.groupSenderName) : chatEntity.groupSenderName != null) {
                return false;
            }
            if (this.getContext() != null) {
                return this.getContext().equals(chatEntity.getContext());
            } else {
                return chatEntity.getContext() == null;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects always hash alike. With a null
        // name, null content and type 2, the result is 0, then 31*0+0 = 0, then 31*0+2 = 2.
        int result = groupSenderName != null ? groupSenderName.hashCode() : 0;
        result = 31 * result + (this.getContext() != null ? this.getContext().hashCode() : 0);
        result = 31 * result + this.getType();
        return result;
    }

    @Override
    public String toString() {
        return "userId=" + userId + " userName=" + groupSenderName + " userAvatar=" + groupSenderAvatar + "type=" + type + " context=" + context;
    }
}
