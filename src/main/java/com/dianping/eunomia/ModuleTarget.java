/*
 * Holds the name, url and nonzero type that ModuleRegistry keeps per module.
 */
package com.dianping.eunomia;

import com.meituan.android.paladin.PaladinResources;

public class ModuleTarget {
    public String name;
    public String url;
    public int type;

    static {
        PaladinResources.register("6fb16cc9f203f845418e7683ee225547");
    }
}
