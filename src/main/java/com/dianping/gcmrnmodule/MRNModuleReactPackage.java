/*
 * Gives the shell, through MRNReactPackageInterface, this module's React packages. Each
 * getReactPackage call returns a new list holding one new MRNModulePackage.
 */
package com.dianping.gcmrnmodule;

import android.support.annotation.Keep;

import com.facebook.react.ReactPackage;
import com.meituan.android.mrn.shell.MRNReactPackageInterface;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MRNModuleReactPackage implements MRNReactPackageInterface {

    static {
        b.a("d595e94096adf4af62d00df9b3693dc4");
    }

    @Override
    public List<ReactPackage> getReactPackage() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new MRNModulePackage());
        return packages;
    }
}
