/*
 * Serializable holder for one chat-list entry, with all fields public and set directly. Most
 * strings start as empty strings rather than null, and notify starts as true. body is typed
 * Object, so it must itself be serializable for Java serialization of the entry to succeed.
 */
package com.sankuai.xm.ui.entity;

import com.meituan.android.paladin.b;
import com.sankuai.xm.im.message.bean.IMMessage;

import java.io.Serializable;

public class UIChatlistInfo implements Serializable {
    public  int chatFormat = 0;
    public long chatId = 0;
    public int unread;
    public String contentSummary;
    public boolean notify = true;
    public Object body = null;
    public long stamp = 0;
    public String msgUuid = "";
    public long sender = 0;
    public boolean topDialog;
    public int msgType = 0;
    public int msgStatus = 0;
    public String fromNick = "";
    public String extension = "";
    public short peerAppid = 0;
    public short channel;
    public long pub_kf_uid;
    public int pub_category;
    public String groupName = "";

    static {
        b.a("cbb7175158a999015c84336a3c8ced85");
    }
}
