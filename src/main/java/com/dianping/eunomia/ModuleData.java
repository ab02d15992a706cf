/*
 * Plain mutable record of a module's name, url and type, with no priority field.
 */
package com.dianping.eunomia;

import com.meituan.android.paladin.b;

public class ModuleData {

    static {
        b.a("6fb16cc9f203f845418e7683ee225547");
    }

    public String name;//模块名
    public String url;
    public int type;   //前后台类型

}
