/*
 * Plain data holder for a contact card message: uid, account, name and two short type codes.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitVCardInfo {

    public long uid;
    public String account;
    public String name;
    public short type;
    public short subtype;
}
