/*
 * Supplies the React packages for the container as a new list per call, holding one main package
 * and one map package. Constructing the main package loads its class, whose static block installs
 * the API environment.
 */
package com.meituan.doraemon.sdk.reactpackage;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.android.mrn.component.map.MRNMapReactPackage;
import com.meituan.android.paladin.PaladinResources;

import java.util.Arrays;
import java.util.List;

public class MCMainPackageBuilder implements IMRNPackageBuilder {
    static {
        PaladinResources.register("586ddf98b37861aa9299c6ae4d52be7a");
    }

    @Override
    public List<ReactPackage> buildReactPackage() {
        return Arrays.asList(
                (ReactPackage) new MCMainReactPackage(),
                (ReactPackage) new MRNMapReactPackage()
        );
    }
}
