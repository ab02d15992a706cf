/*
 * Mutable record describing one public account, with defaults of 0 or null until it is filled in.
 * status, isEncryed and cid use the small codes noted beside them. toString is for logging.
 */
package com.sankuai.xm.pub;

/***
 * <p>
 * pubInfoItem的定义
 */
public class PubInfoItem {
    public long pubId = 0; // 公共号的id
    public String passport = null;
    public String avatarUrl = null; // 头像
    public String bigAvatarUrl = null;
    public String name = null; // 名字
    public String description = null; // 描述
    public short status = 0; // 0有效 1无效 2删除
    public int type = 0; // 类型
    public int menu_feature = 0;
    /**
     * Only 0 and 1 are documented for this flag.
     */
    public byte isEncryed = 0; // 此公共号的消息是否加密，0表示不加密，1表示加密
    public int cid = 0; // 城市id
    public long uts = 0; // 更新时间
    public String json_ext = null; // json扩展
    
    /**
     * Lists every field except isEncryed and cid.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PubInfoItem{");
        sb.append("pubId='").append(pubId);
        sb.append(", passport=").append(passport);
        sb.append(", avatarUrl=").append(avatarUrl);
        sb.append(", bigAvatarUrl=").append(bigAvatarUrl);
        sb.append(", name=").append(name);
        sb.append(", description=").append(description);
        sb.append(", status=").append(status);
        sb.append(", type=").append(type);
        sb.append(", menu_feature=").append(menu_feature);
        sb.append(", uts=").append(uts);
        sb.append(", json_ext=").append(json_ext);
        sb.append('}');
        return sb.toString();
    }
}
