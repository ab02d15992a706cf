package com.sankuai.xm.ui.entity;

/**
 * A user's, group's or public account's card as the chat kit's rows show it: name, avatar and
 * status (3: the user has left).
 */
public class VCardInfo {
    public long id;
    public short type;
    public String name;
    public String displayName;
    public String avatar;
    public String avatarUrl;
    public int status;
}
