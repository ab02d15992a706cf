package com.sankuai.meituan.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The route hook's loading page: created in place of a page whose intent the routing rewrote to
 * another screen, it starts the rewritten intent and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ArbiterLoadingActivityTest {

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
    }

    @Test
    public void rewrittenIntentIsStartedAndTheLoadingPageCloses() {
        // as RouteInstrumentation.newActivity hands it over when the rewritten intent resolves elsewhere
        Intent origin = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://doraemon?miniappid=dpmer-tra-dealcheck"));
        Intent intent = new Intent().putExtra("componentChanged", true).putExtra("originIntent", origin);

        ArbiterLoadingActivity page = Robolectric.buildActivity(ArbiterLoadingActivity.class, intent).create().get();

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("dpmer-tra-dealcheck", started.getData().getQueryParameter("miniappid"));
        assertTrue(page.isFinishing());
    }
}
