/*
 * Gives the MRN host, through buildReactPackage, a new single-element list holding a
 * LiveIMReactPackage on every call, registering that package with the bridge.
 */
package com.dianping.live.im.mrn;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;

import java.util.ArrayList;
import java.util.List;

public class LiveIMPackageBuilder implements IMRNPackageBuilder {
    static {
        com.meituan.android.paladin.b.a("38dd409739a08b7388a8823acc63c4f4");
    }

    public LiveIMPackageBuilder() {
    }

    @Override
    public List<ReactPackage> buildReactPackage() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new LiveIMReactPackage());
        return packages;
    }
}
