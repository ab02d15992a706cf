/*
 * Looks up the package builders registered under the key, takes the first builder's first React
 * package, and creates its native modules over the test application. It then checks the first
 * module's name and that scanLogin starts the scanner activity. The started intent is read from
 * the application's shadow because the module has no activity of its own here.
 */
package com.dianping.scan;

import android.content.Intent;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.mrn.IMRNPackageBuilder;
import com.meituan.epassport.libcore.modules.loginbyscan.EPassportScanQRActivity;
import com.sankuai.meituan.serviceloader.ServiceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scan sign-in module of the React pages: the package builder MRN finds by the key
 * "scan-module" gives the module MTAAccountModule, whose scanLogin opens the sign-in SDK's scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanPackageBuilderTest {

    @Test
    public void theScanModuleOpensTheSignInScanner() throws Exception {
        AppStart.settle();
        List<IMRNPackageBuilder> builders = ServiceLoader.loadServices(IMRNPackageBuilder.class, "scan-module");
        // Only index zero is used at each level, so the order in which builders and packages come
        // back matters.
        ReactPackage scan = builders.get(0).buildReactPackage().get(0);
        List<NativeModule> modules = scan.createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        ScanModule module = (ScanModule) modules.get(0);
        assertEquals("MTAAccountModule", module.getName());

        module.scanLogin();
        Intent scanner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EPassportScanQRActivity.class.getName(), scanner.getComponent().getClassName());
    }
}
