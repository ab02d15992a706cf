/*
 * Each test builds DebugMockCrashActivity through Robolectric from an intent that open() has first
 * resolved through the package manager, so a broken URL mapping fails before any screen is built.
 * The logged-out test reads the intent the screen starts. The logged-in test reads the screen's
 * own views and their window positions. tearDown logs out so that one test's account state does
 * not carry into the next.
 */
package com.dianping.base.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.dianping.base.app.DPApplication;
import com.dianping.debug.activity.DebugMockCrashActivity;
import com.dianping.dppos.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen opened by its dpmer:// URL, on the merchant screens' base: the login check sends a
 * logged-out merchant to the login page (which gets the screen's intent to reopen), and a
 * logged-in one sees the screen's content under the title bar, whose back button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantActivityTest {

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    private static Intent open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo screen = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(DebugMockCrashActivity.class.getName(), screen.activityInfo.name);
        return intent;
    }

    @Test
    public void loggedOutScreenSendsToLoginWithItsIntent() {
        Intent intent = open("dpmer://mockcrash");

        DebugMockCrashActivity screen = Robolectric.buildActivity(DebugMockCrashActivity.class, intent).setup().get();

        // getNextStartedActivity takes the next intent the screen started; if the screen started
        // none, it returns null and the next line throws.
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://login"), login.getData());
        // Intent does not override equals, so the wrapped intent is matched by its data URI.
        assertEquals(intent.getData(), ((Intent) login.getParcelableExtra("intent")).getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loggedInScreenShowsContentUnderTitleBarAndBackCloses() {
        // Giving the account service an edper puts it in the logged-in state that the test name
        // relies on.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        Intent intent = open("dpmer://mockcrash");

        ActivityController<DebugMockCrashActivity> controller =
                Robolectric.buildActivity(DebugMockCrashActivity.class, intent).setup();
        DebugMockCrashActivity screen = controller.get();

        assertFalse(screen.isFinishing());
        View bar = screen.findViewById(R.id.title_bar);
        assertTrue(bar.isShown());
        // The screen's content is taken as the first child placed in content_frame.
        ListView content = (ListView) ((android.view.ViewGroup) screen.findViewById(R.id.content_frame)).getChildAt(0);
        assertEquals(7, content.getAdapter().getCount());
        int[] barAt = new int[2];
        int[] contentAt = new int[2];
        bar.getLocationInWindow(barAt);
        content.getLocationInWindow(contentAt);
        // Window y positions: with the bar at y 0 and 48 px high, the content must start at y 48
        // or lower, so the bar cannot cover it.
        assertTrue(contentAt[1] >= barAt[1] + bar.getHeight());

        screen.findViewById(R.id.left_view).performClick();
        assertTrue(screen.isFinishing());
    }
}
