/*
 * Supplies the host with the React packages for this feature: a new list holding one
 * AnimationConverter, built fresh on every call.
 */
package com.dianping.scan;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class ScanPackageBuilder implements IMRNPackageBuilder {
    static {
        b.a("91a47ec3a7ec1c64f058902c9f4dbdf0");
    }

    @Override
    public List<ReactPackage> buildReactPackage() {
        // Order in this list is the order the host receives the packages.
        List<ReactPackage> reactPackages = new ArrayList<>();
        reactPackages.add(new AnimationConverter());
        return reactPackages;
    }
}
