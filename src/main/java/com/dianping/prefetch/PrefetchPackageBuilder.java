/*
 * Supplies the React packages for this prefetch feature: a new list holding one PrefetchPackage,
 * built fresh on each call.
 */
package com.dianping.prefetch;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class PrefetchPackageBuilder implements IMRNPackageBuilder {
    static {
        b.a("7a0ca580a3bdf83692e37f99331a5568");
    }

    @Override
    public List<ReactPackage> buildReactPackage() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new PrefetchPackage());
        return packages;
    }
}
