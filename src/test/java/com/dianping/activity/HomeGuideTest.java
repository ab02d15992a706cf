package com.dianping.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.widget.AutoScrollViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first-run guide (dpmer://homeguide): a merchant sees three guide pages; skipping marks the
 * guide as shown, so it is not offered again, and goes to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeGuideTest {

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void skipMarksGuideShownAndGoesHome() {
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://homeguide"));
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(HomeGuideActivity.class.getName(), screen.activityInfo.name);
        HomeGuideActivity guide = Robolectric.buildActivity(HomeGuideActivity.class, intent).setup().get();

        AutoScrollViewPager pages = (AutoScrollViewPager) guide.findViewById(R.id.guide_view_pager);
        assertEquals(3, pages.getAdapter().getCount());

        guide.findViewById(R.id.tv_skip).performClick();

        // The preferences file and the key are both named hasshowguidepage. false is the default
        // returned when the flag was never written, so this fails unless skip wrote true.
        assertTrue(guide.getSharedPreferences("hasshowguidepage", Context.MODE_PRIVATE).getBoolean("hasshowguidepage", false));
        // Robolectric records started intents instead of launching them; the next one must carry
        // the home URL.
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://home"), home.getData());
    }
}
