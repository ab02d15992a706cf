/*
 * Opens the debug screen with Robolectric as a signed-in user and follows the intent its spider
 * button starts into DebugDomainSelectActivity. It edits two domain rows, closes that activity,
 * and then reads the result from the shared DomainConfig and from a second switcher. DomainConfig
 * comes from NetworkConfigManager, so its values outlive the activities and the test, which is why
 * tearDown clears them.
 */
package com.sankuai.network.debug;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.dianping.base.app.DPApplication;
import com.dianping.debug.activity.DebugActivity;
import com.dianping.dppos.R;
import com.meituan.android.aurora.AppStart;
import com.sankuai.network.DomainConfig;
import com.sankuai.network.NetworkConfigManager;
import com.sankuai.network.debug.widget.DebugDomainItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The domain switcher: the debug screen's spider button opens it; the domains edited there are kept
 * when it closes (an emptied row drops its domain) and shown again the next time it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugDomainSwitchTest {

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // the debug screen is for a signed-in user (signed out, it opens the login page first)
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        // Both domains go back to null and the account set in setUp is logged out, so no later
        // test starts with this test's domains or user.
        DomainConfig config = NetworkConfigManager.getInstance(DPApplication.instance()).getDomainConfig();
        config.setMapiDomain(null);
        config.setApiDomain(null);
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void spiderButtonOpensTheSwitcherWhichKeepsTheEditedDomains() {
        DomainConfig config = NetworkConfigManager.getInstance(DPApplication.instance()).getDomainConfig();
        // The API domain is set before the switcher exists, so the check below shows the switcher
        // reads the current domain when it is created.
        config.setApiDomain("http://127.0.0.1:8081/");
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://debug"))).setup().get();
        debug.findViewById(R.id.spiderButton).performClick();

        Intent next = shadowOf(debug).getNextStartedActivity();
        // Resolving through the package manager checks that the manifest maps this intent to the
        // switcher, instead of trusting whatever component the intent names.
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        assertEquals(DebugDomainSelectActivity.class.getName(), screen.activityInfo.name);
        ActivityController<DebugDomainSelectActivity> switcher =
                Robolectric.buildActivity(DebugDomainSelectActivity.class, next).setup();
        DebugDomainItem api = switcher.get().findViewById(R.id.api_item);
        assertEquals("http://127.0.0.1:8081/", api.getCurrentDomain());

        // The spaces around the MAPI value and the emptied API field are both checked after the
        // close: the value must come back trimmed and the API domain as null.
        editText(switcher.get().findViewById(R.id.mapi_item)).setText(" http://127.0.0.1:8080/ ");
        editText(api).setText("");
        // The domains are checked only after pause, stop and destroy have run, because the
        // switcher keeps its edits when it closes.
        switcher.pause().stop().destroy();

        assertEquals("http://127.0.0.1:8080/", config.getMapiDomain());
        assertNull(config.getApiDomain());
        DebugDomainSelectActivity again = Robolectric.buildActivity(DebugDomainSelectActivity.class, next).setup().get();
        assertEquals("http://127.0.0.1:8080/", ((DebugDomainItem) again.findViewById(R.id.mapi_item)).getCurrentDomain());
    }

    private static EditText editText(DebugDomainItem item) {
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof EditText) {
                return (EditText) item.getChildAt(i);
            }
        }
        // Only direct children are searched, so a row whose field is nested deeper, or that has
        // none, fails the test here.
        throw new AssertionError("no domain field in " + item);
    }
}
