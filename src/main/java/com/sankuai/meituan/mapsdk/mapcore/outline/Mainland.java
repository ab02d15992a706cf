/*
 * A BaseGeo subclass with no behavior of its own; its package-private constructor only hands the
 * raw rings up.
 */
package com.sankuai.meituan.mapsdk.mapcore.outline;

import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class Mainland extends BaseGeo {

    static {
        b.a("062fdc84c332be0459f0d36e9f65dfe0");
    }

    Mainland(ArrayList<ArrayList<ArrayList<Double>>> rawRings) {
        super(rawRings);
    }
}
