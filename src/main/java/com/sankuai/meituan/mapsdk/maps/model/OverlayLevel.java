/*
 * Three int levels, 0, 1 and 2, named for overlays drawn above roads, buildings and labels.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import com.meituan.android.paladin.PaladinResources;

public class OverlayLevel {
    static {
        PaladinResources.register("780c3464a6cf30258408eeefb77b51c8");
    }

    public static int OVERLAYLEVELABOVEROADS = 0;
    public static int OVERLAYLEVELABOVEBUILDINGS = 1;
    public static int OVERLAYLEVELABOVELABELS = 2;
}
