package com.sankuai.meituan.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.meituan.android.aurora.AppStart;
import com.sankuai.meituan.router.config.RouteConfig;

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

    /** A rule naming a host and a query but no path rewrites a URI of that same form. */
    @Test
    public void ruleWithAQueryAndNoPathRewritesItsUri() {
        RouteConfig config = new RouteConfig();
        config.activity = new RouteConfig.Config_Activity();
        config.activity.srcUri = "dpmer://shop?id={id}";
        config.activity.targetUri = "dpmer://shopinfo?shopid={id}";

        Uri rewritten = config.transformURIIfNeed(Uri.parse("dpmer://shop?id=7"), null, true);

        assertEquals("dpmer://shopinfo?shopid=7", String.valueOf(rewritten));
    }
}
