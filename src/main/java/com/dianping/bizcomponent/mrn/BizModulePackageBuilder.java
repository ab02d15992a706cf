/*
 * Supplies the React packages for an MRN container: each buildReactPackage call returns a new list
 * holding one fresh BizReactPackage, so every caller gets its own list.
 */
package com.dianping.bizcomponent.mrn;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class BizModulePackageBuilder implements IMRNPackageBuilder {

    static {
        b.a("6caed0bf016acbd0d72d064d1603f15e");
    }

    @Override
    public List<ReactPackage> buildReactPackage() {
        List<ReactPackage> reactPackages = new ArrayList<>();
        reactPackages.add(new BizReactPackage());
        return reactPackages;
    }
}
