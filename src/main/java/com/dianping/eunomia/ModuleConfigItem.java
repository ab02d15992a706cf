/*
 * Plain mutable record for one module entry; priority starts at Integer.MAX_VALUE unless assigned.
 */
package com.dianping.eunomia;

import com.meituan.android.paladin.b;

public class ModuleConfigItem {

    static {
        b.a("bf0352555d1e5499590006d5a96e1599");
    }

    public String name;//模块名
    public String url;
    public int type;   //前后台类型
    public int priority = Integer.MAX_VALUE;//优先级

}
