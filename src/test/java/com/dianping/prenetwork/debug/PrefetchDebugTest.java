/*
 * Checks that clicking the prefetch entry on the debug panel starts PrefetchDebugService, and that
 * DebugMonitor's settings page resolves to PrefetchDebugActivity and can be set up. setUp settles
 * app start, signs an account in and forces PrefetchManager's process-wide debugMode on, after
 * saving its old value. tearDown undoes each of these, so the singleton flag and the signed-in
 * account do not leak into later tests in the same process.
 */
package com.dianping.prenetwork.debug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dianping.app.DPApplication;
import com.dianping.debug.activity.DebugActivity;
import com.dianping.dppos.R;
import com.dianping.prenetwork.PrefetchManager;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Prefetch debugging from the debug panel (a debug build): its button starts the overlay service,
 * and the overlay's settings link opens the prefetch debug page.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefetchDebugTest {

    private Application app;
    /**
     * The debugMode value from before the test; tearDown writes it back.
     */
    private boolean debugMode;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.settle();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        debugMode = PrefetchManager.getInstance().debugMode;
        // Set only after the old value is saved, so tearDown can restore it exactly.
        PrefetchManager.getInstance().debugMode = true;
    }

    @After
    public void tearDown() {
        // the button turned the overlay on: off again for the next tests
        DebugMonitor.toggle(app);
        PrefetchManager.getInstance().debugMode = debugMode;
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void thePanelsButtonStartsTheOverlayAndItsLinkOpensTheDebugPage() {
        DebugActivity panel = Robolectric.buildActivity(DebugActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://debug"))).setup().get();
        panel.findViewById(R.id.debug_prenetwork).performClick();

        // getNextStartedService takes the intent that the click recorded. If none was recorded, it
        // returns null and the next line fails with a NullPointerException rather than an
        // assertion message.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PrefetchDebugService.class.getName(), service.getComponent().getClassName());

        DebugMonitor.openSettingsPage(app);
        Intent page = shadowOf(app).getNextStartedActivity();
        // Resolving the intent through the package manager checks the manifest's routing, not just
        // the class named in the intent.
        ResolveInfo screen = app.getPackageManager().resolveActivity(page, 0);
        assertEquals(PrefetchDebugActivity.class.getName(), screen.activityInfo.name);
        // Setting the page up with the very intent it was opened with shows that it starts from
        // that intent without throwing.
        Robolectric.buildActivity(PrefetchDebugActivity.class, page).setup();
    }
}
