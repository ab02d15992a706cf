/*
 * Holds one parsed module cell; priority stays Integer.MAX_VALUE unless the cell sets it.
 */
package com.dianping.eunomia;

import com.meituan.android.paladin.PaladinResources;

public class ModuleEntry {
    public String name;
    public String url;
    public int type;
    public int priority = Integer.MAX_VALUE;

    static {
        PaladinResources.register("bf0352555d1e5499590006d5a96e1599");
    }
}
