/*
 * Supplies the package list for a React Native instance: a freshly created NSRPackage on each
 * call, which in turn registers the command-collecting native module.
 */
package com.meituan.doraemonplugin.plugins.nsr.nativemodule;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

public class NSRPPackagerBuilder implements IMRNPackageBuilder {
    static {
        b.a("ca4a6b92cdcb45d979ce203cbe2e5b9b");
    }

    @Override
    public List<ReactPackage> buildReactPackage() {
        List<ReactPackage> reactPackages = new ArrayList<ReactPackage>();
        reactPackages.add(new NSRPackage());
        return reactPackages;
    }
}
