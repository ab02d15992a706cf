/*
 * Supplies the MRN framework with React Native packages: each buildReactPackage call returns a new
 * list holding only a fresh GcmRnModulesPackage.
 */
package com.dianping.gcmrnmodule;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.List;

public class MRNModulePackageBuilder implements IMRNPackageBuilder {
    static {
        PaladinResources.register("d126088ee3c1d20db8410f9ddacfb9dc");
    }

    @Override
    public List<ReactPackage> buildReactPackage() {
      List<ReactPackage> packages = new ArrayList<>();
      packages.add(new GcmRnModulesPackage());
      return packages;
    }
}
