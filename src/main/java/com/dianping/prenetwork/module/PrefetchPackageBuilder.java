/*
 * Supplies MRN with the React packages this library adds: each call returns a new list holding one
 * PrefetchReactPackage.
 */
package com.dianping.prenetwork.module;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;

import java.util.ArrayList;
import java.util.List;

public class PrefetchPackageBuilder implements IMRNPackageBuilder {
  static {
    com.meituan.android.paladin.PaladinResources.register(
        "65a695fcd93537cb8091ff377bba684e");
  }

  @Override
  public List<ReactPackage> buildReactPackage() {
    List<ReactPackage> packages = new ArrayList<>();
    packages.add(new PrefetchReactPackage());
    return packages;
  }
}
