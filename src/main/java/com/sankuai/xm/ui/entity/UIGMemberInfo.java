package com.sankuai.xm.ui.entity;

public class UIGMemberInfo {
    public long gid = 0;  // 群id
    public long uid = 0;  // 用户id
    public long jts = 0; // 加入时间戳
    /**
     * Must be non-null when shown; any value but "participant" shows the owner badge.
     */
    public String role = null;  // 角色字符串
    public String jsonExt = null;  // 扩展信息json
}
