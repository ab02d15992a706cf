/*
 * Contract for anything that supplies a list of ReactPackage objects.
 */
package com.meituan.android.mrn.shell;

import com.facebook.react.ReactPackage;

import java.util.List;

public interface MRNReactPackageInterface {

    List<ReactPackage> getReactPackage();
}
