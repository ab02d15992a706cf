/*
 * Shows LiveFinishDialogFragment over a plain portrait host activity, with a ShareHolder and a
 * follower-count text as arguments. It clicks the fragment's share button and follows the started
 * intent into ShareToActivity. The sheet must carry the holder's web URL and list two targets,
 * with WeChat friends first. Because the device has no WeChat installed, picking the first target
 * must show the not-installed toast and finish the sheet.
 */
package com.dianping.merchant.main.activity.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.fragment.LiveFinishDialogFragment;
import com.dianping.share.model.ShareHolder;
import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share sheet (dpmer://shareto) as the live summary opens it: the sheet gets what is shared,
 * offers the WeChat targets, and a target picked with no WeChat on the device says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToActivityTest {

    @Before
    public void setUp() throws Exception {
        // Startup must be done before any activity is built.
        AppStart.settle();
    }

    @Test
    public void theLiveSummarySharesThroughTheSheet() {
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        live.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ShareHolder holder = new ShareHolder();
        holder.title = "店铺直播";
        holder.webUrl = "https://example.com/live/7";
        Bundle arguments = new Bundle();
        // newfollows is passed as ready-made display text, not as a number.
        arguments.putString("newfollows", "0人");
        // The holder travels as a Parcelable, so the sheet checks its web URL after the hand-off.
        arguments.putParcelable("share", holder);
        LiveFinishDialogFragment summary = new LiveFinishDialogFragment();
        summary.setArguments(arguments);
        // show commits a fragment transaction, so the main looper is idled before getDialog is
        // used.
        summary.show(live.getFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
        // The share button's id comes from the live module's R class, not the app's.
        summary.getDialog().findViewById(com.dianping.android_jla_live_dppos.R.id.share).performClick();

        Intent intent = shadowOf(live).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://shareto"), intent.getData());
        assertEquals(ShareToActivity.class.getName(),
                live.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ShareToActivity sheet = Robolectric.buildActivity(ShareToActivity.class, intent).setup().get();
        assertEquals("https://example.com/live/7", sheet.mShareHolder.getWebUrl());
        GridView targets = (GridView) sheet.findViewById(R.id.gv_share);
        // Exactly two targets are offered.
        assertEquals(2, targets.getCount());
        assertEquals("微信好友", ((TextView) targets.getChildAt(0).findViewById(R.id.tv_share_text)).getText());

        // Rows exist because setup laid out the grid; clicking row 0 picks WeChat friends.
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        assertEquals("您尚未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isFinishing());
    }
}
