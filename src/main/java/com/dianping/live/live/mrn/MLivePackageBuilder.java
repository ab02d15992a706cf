/*
 * Supplies MRN with this module's React packages: a fixed-size list holding one new
 * MLiveReactPackage on every call.
 */
package com.dianping.live.live.mrn;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;

import java.util.Arrays;
import java.util.List;

public class MLivePackageBuilder implements IMRNPackageBuilder{
    static {
        com.meituan.android.paladin.b.a("145afdae0fd2325e2c0413e57621378c");
    }

    @Override
    public List<ReactPackage> buildReactPackage() {
        return Arrays.<ReactPackage>asList(new MLiveReactPackage());
    }
}
