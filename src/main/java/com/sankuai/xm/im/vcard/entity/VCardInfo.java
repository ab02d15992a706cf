package com.sankuai.xm.im.vcard.entity;

/**
 * A user's or group's card: who it is (id, kind, app), its names and its status.
 */
public class VCardInfo {
    public long id;
    public long bizId;
    public short type;
    public String name;
    public String nickname;
    public String status;
    public short statusCode;
    public String extra;
    public String avatarUrl;
}
