/*
 * Supplies the MRN host, through buildReactPackage, with a new list holding one
 * LiveLottieReactPackage on each call, so that package is registered with the React Native bridge.
 */
package com.dianping.live.giftLottie;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.IMRNPackageBuilder;

import java.util.ArrayList;
import java.util.List;

public class LiveLottiePackBuilder implements IMRNPackageBuilder {
    static {
        com.meituan.android.paladin.b.a("be416d4e6cc923764461274c6cd83869");
    }

    public LiveLottiePackBuilder() {
    }

    @Override
    public List<ReactPackage> buildReactPackage() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new LiveLottieReactPackage());
        return packages;
    }
}
