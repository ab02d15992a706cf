/*
 * Mutable record for one chat party's display data (avatar, name, id, login account) plus short
 * constants for its type field. Every field is public and has a default of null or 0, except
 * userType and status, which start at 1. Callers fill and read the fields directly, with no
 * validation.
 */
package com.sankuai.xm.ui.entity;

public class UIInfo {
    public static final short TYPE_IM_PEER = 1; // 个人chat类型
    public static final short TYPE_IM_GROUP = 2; // 讨论组chat类型
    public static final short TYPE_PUB = 3; //公众号

    public String avatarUrl = null; // 头像url
    public String name = null; // 名字
    public long infoId = 0; // uid，cid or gid
    public short type = 0; // 1为个人、2为讨论组、3为公众号
    public short userType =   1; // 个人类型
    public int cid = 0;
    public String passport = null; // 登录账号
    public short status = 1;
    @Override
    public String toString() {
        // The text holds avatarUrl, name, status, infoId and passport only; type, userType and cid
        // are left out.
        return "UIInfo{" +
                "avatarUrl='" + avatarUrl + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", infoId='" + infoId + '\'' +
                ", passport='" + passport + '\'' +
                '}';
    }
}
