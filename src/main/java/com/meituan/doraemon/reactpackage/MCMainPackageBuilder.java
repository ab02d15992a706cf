/*
 * Supplies the React packages this builder contributes: a new MCMainReactPackage and a
 * com.sankuai.meituan.mapsdk.b built with MCMap's location source, returned as the fixed-size list
 * that Arrays.asList produces.
 */
package com.meituan.doraemon.reactpackage;

import com.facebook.react.i;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.media.map.MCMap;

import java.util.Arrays;
import java.util.List;

public class MCMainPackageBuilder implements IMRNPackageBuilder {
    static {
        b.a("2a1a42213f479e3459941324545cb8ed");
    }

    @Override
    public List<i> buildReactPackage() {
        return Arrays.<i>asList(new MCMainReactPackage(),
                new com.sankuai.meituan.mapsdk.b(MCMap.getLocationSource()));
    }
}
