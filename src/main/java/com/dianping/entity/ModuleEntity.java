/*
 * Plain data holder for one module entry, with its id, title, name, display flags and counts,
 * reporting tags, icon and action URLs, and tag text, as public mutable fields without logic.
 */
package com.dianping.entity;

import com.meituan.android.paladin.b;

public class ModuleEntity {
    public int moduleId;
    public String moduleTitle;
    public String moduleName;//模块名称
    public int ssType;//是否要展示更多die图的下箭头
    public int num;//新的模块列表数字,例如10未处理手机订单
    public String modulePro;//模块的进度条
    public String redDotcontent;//出现红点的内容
    public String bidTap;//ocean上报Tag
    public String elementId;//ocean上报Tag
    public String iconUrl;//模块图标url
    public String actionUrl;//行为url
    public String tabText;//标记模块上方标签的内容,为空的话不显示

    static {
        b.a("b5dc8a69f36738aa89b63525a4244b7f");
    }
}
