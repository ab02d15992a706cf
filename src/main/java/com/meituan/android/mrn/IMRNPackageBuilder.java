package com.meituan.android.mrn;

import com.facebook.react.ReactPackage;

import java.util.List;

/**
 * Hands MRN the React packages (native modules and view managers) a business adds to its pages.
 */
public interface IMRNPackageBuilder {

    List<ReactPackage> buildReactPackage();
}
