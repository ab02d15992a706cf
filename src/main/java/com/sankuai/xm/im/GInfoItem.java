/*
 * Data record for one group's info: id, status, timestamps, name, avatar URL, description,
 * extension JSON and a flag. The UPDATE_FLAG constants are separate bits that can be OR-ed
 * together. isNameChange compares the name against an older record, and clone copies every field
 * into a new item.
 */
package com.sankuai.xm.im;

import android.text.TextUtils;

public class GInfoItem {

    public static final int UPDATE_FLAG_NAME = 0x001;
    public static final int UPDATE_FLAG_INFO = 0x002;
    public static final int UPDATE_FLAG_AVATAR = 0x004;
    public static final int UPDATE_FLAG_STATUS = 0x008;
    public static final int UPDATE_FLAG_CTS = 0x010;
    public static final int UPDATE_FLAG_UTS = 0x020;
    public static final int UPDATE_FLAG_EXTEND = 0x040;
    public static final int UPDATE_FLAG_CID = 0x080;
    /**
     * 0xFFF sets the low twelve bits, covering the eight named flags from 0x001 to 0x080 and four
     * higher bits that have no name.
     */
    public static final int UPDATE_FLAG_ALL = 0xFFF;

    public static final int VALID_STATUS  = 1;
    public static final int INVALID_STATUS  = 3;

    public long gid = 0;//群聊组id
    public short status = VALID_STATUS;//状态
    public long cts = 0;//创建时间
    public long uts = 0;//更新时间
    public String name = null;//群聊名称
    public String avatarUrl = null;//群头像
    public String info = null;//群描述
    public long queryTs = 0;//查询基准点
    public int cid = 0;
    public  String jsonExt = null;
    public int flag = 0;

    @Override
    public String toString() {
        return "GInfoItem{" +
                "gid=" + gid +
                ", status=" + status +
                ", cts=" + cts +
                ", uts=" + uts +
                ", name='" + name + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", info='" + info + '\'' +
                ", queryTs=" + queryTs +
                ", jsonExt='" + jsonExt + '\'' +
                ", flag=" + flag +
                ", cid=" + cid +
                '}';
    }

    /**
     * A null old record counts as a change. Otherwise TextUtils.equals compares the names, so two
     * null names are equal but null and "" differ.
     */
    public boolean isNameChange(GInfoItem old) {
        if (old == null) {
            return true;
        }

        return !TextUtils.equals(name, old.name);
    }

    /**
     * The copy is made by field assignment instead of super.clone, so no
     * CloneNotSupportedException can arise. All fields are primitives or strings, so sharing the
     * string references is enough.
     */
    @Override
    public GInfoItem clone() {
        GInfoItem other = new GInfoItem();
        other.name = name;
        other.cid = cid;
        other.gid = gid;
        other.queryTs = queryTs;
        other.avatarUrl = avatarUrl;
        other.cts = cts;
        other.flag = flag;
        other.jsonExt = jsonExt;
        other.status = status;
        other.uts = uts;
        other.info = info;
        return other;
    }
}
