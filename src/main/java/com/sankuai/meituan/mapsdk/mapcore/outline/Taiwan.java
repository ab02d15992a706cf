/*
 * Adds nothing to BaseGeo; the package-private constructor simply forwards the raw rings to the
 * parent.
 */
package com.sankuai.meituan.mapsdk.mapcore.outline;

import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class Taiwan extends BaseGeo {

    static {
        b.a("469acd00873103f921d22564ad0ae609");
    }

    Taiwan(ArrayList<ArrayList<ArrayList<Double>>> rawRings) {
        super(rawRings);
    }
}
