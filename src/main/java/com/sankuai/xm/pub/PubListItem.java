package com.sankuai.xm.pub;

/***
 * <p>
 * 公共号列表中item的定义，pubListItem的一级索引
 */
public class PubListItem {
    public long pubId = 0; // pubId
    public String name = null; //服务号的名称
    public int type = 0; // 服务号类型, @link PubInfo type定义
    public String jsonExt = null; // 公共号json扩展
    /**
     * star is a bit set: 0x1 means added, 0x2 recommended and 0x4 notify. Test each flag with &;
     * for example, 5 means added and notify.
     */
    public int star = 0;    // 公共号红心状态 0x0001:已添加  0x0002:推荐 0x0004:通知
}
