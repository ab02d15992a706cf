/*
 * Plain mutable holder for a message's send text, content text, edit flag and its index in a list.
 */
package com.dianping.parrot.kit.album.entity;

import com.meituan.android.paladin.b;

public class RobotMessageModel {
    public String sendMessage;
    public String contentMessage;
    /**
     * Public field with accessors; originalIndex has no accessors and is set only by the
     * constructor or by writing the field directly.
     */
    public boolean isEdit;

    public int originalIndex;//在列表中真实位置

    static {
        b.a("755ba73ba6a13b2d7c402fc157f97c93");
    }

    public RobotMessageModel(String sendMessage, String contentMessage, boolean isEdit, int originalIndex) {
        this.sendMessage = sendMessage;
        this.contentMessage = contentMessage;
        this.isEdit = isEdit;
        this.originalIndex = originalIndex;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public String getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(String sendMessage) {
        this.sendMessage = sendMessage;
    }

    public String getContentMessage() {
        return contentMessage;
    }

    public void setContentMessage(String contentMessage) {
        this.contentMessage = contentMessage;
    }

}
