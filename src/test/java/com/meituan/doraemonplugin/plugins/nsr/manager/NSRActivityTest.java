package com.meituan.doraemonplugin.plugins.nsr.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.facebook.react.ReactPackage;
import com.meituan.android.cipstorage.m;
import com.meituan.doraemonplugin.plugins.nsr.nativemodule.NSRPackage;
import com.meituan.android.mrn.engine.InstalledBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pre-rendered (NSR) MRN page, opened by its dpmer://mrnnsr address: the page's component shows
 * in the NSR root view; the first visit renders plainly and marks the page, so later visits may
 * replay the commands cached ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class NSRActivityTest {
    /**
     * A JUnit rule field is applied around each test, so every test starts with version 1.0.3 in
     * place; the version assertion below depends on it.
     */
    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_customerlist", "1.0.3", null);

    @Test
    public void nsrAddressShowsThePageAndItsFirstVisitRendersPlainly() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://mrnnsr?mrn_biz=gc&mrn_entry=customerlist&mrn_component=CustomerListPage"));
        // Fails here if no manifest intent filter matches the address.
        ResolveInfo screen = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull(screen);
        // Pinning the resolved component makes the intent explicit. The activity is still built as
        // NSRActivity, so the cast below expects the resolved screen to be that class.
        intent.setComponent(new ComponentName(app, screen.activityInfo.name));

        NSRActivity page = (NSRActivity) Robolectric.buildActivity(NSRActivity.class, intent).setup().get();

        assertTrue(page.getReactRootView() instanceof NSRRootView);
        assertEquals(View.VISIBLE, page.getReactRootView().getVisibility());
        assertEquals("1.0.3", page.getMRNInstance().getBundle().version);
        // False means this first visit rendered plainly rather than replaying cached commands.
        assertFalse(page.getLaunchOptions().getBoolean("nsrRender"));
        assertTrue(m.a(app, NSRActivity.CIP_CHANNEL).b(NSRActivity.CIP_KEY, false));
    }

    @Test
    public void mrnPagesRegisterTheNsrModulePackage() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dpmer://mrnnsr?mrn_biz=gc&mrn_entry=customerlist&mrn_component=CustomerListPage"));
        NSRActivity page = (NSRActivity) Robolectric.buildActivity(NSRActivity.class, intent).setup().get();

        // the app's package builder services ("business-nsr") join every page's packages
        boolean registered = false;
        // The |= keeps registered true once any package matches, so the position of NSRPackage in
        // the list does not matter.
        for (ReactPackage p : page.getRegistPackages()) {
            registered |= p instanceof NSRPackage;
        }
        assertTrue(registered);
    }
}
