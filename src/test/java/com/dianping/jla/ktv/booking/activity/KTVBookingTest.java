package com.dianping.jla.ktv.booking.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.jla.ktv.booking.view.KTVBottomTabView;
import com.dianping.standin.merchantapi.KtvAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * KTV booking: a venue that takes bookings (the demo account's) gets its order tab and a tab with
 * the server's pictures for each of its buttons, and the order tab's badge shows the orders waiting
 * as the count query gives them; an account without the business is sent to the guide page. No code
 * names the screen's host: it is opened by a link its server gives (its web tabs need the link the
 * screen was opened with), so the tests open it by class with such a link.
 */
@RunWith(RobolectricTestRunner.class)
public class KTVBookingTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    private static Intent link() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://ktvbooking"));
    }

    @Test
    public void theOrderTabShowsTheWaitingOrders() throws Exception {
        Map<Integer, KtvAnswers.Venue> venues = merchant.server.answers(KtvAnswers.class);
        KtvAnswers.Venue venue = venues.get(merchant.demo.shopAccountId);
        venue.waiting.put(venue.orderKey, 3);

        ActivityController<KTVBookingActivity> controller = Robolectric.buildActivity(KTVBookingActivity.class, link()).setup();
        KTVBookingActivity booking = controller.get();
        KTVBottomTabView tabs = (KTVBottomTabView) booking.findViewById(R.id.ktv_booking_activity_tab_view);
        AppStart.idleUntil(() -> tabs.getChildCount() == 3);
        assertEquals(View.VISIBLE, booking.findViewById(R.id.ktv_booking_activity_container).getVisibility());
        for (int i = 0; i < 3; i++) {
            assertEquals(new String[]{"订单管理", "接单", "退款审核"}[i], ((TextView) tabs.getChildAt(i)
                    .findViewById(R.id.ktv_badge_tab_item_view_content)).getText().toString());
        }
        assertTrue(merchant.server.hits("/ktv/pic/" + venue.processKey + "_chosen.png") > 0);
        TextView badge = (TextView) ((ViewGroup) tabs.getChildAt(0).findViewById(R.id.ktv_badge_tab_item_view_badge)).getChildAt(0);
        AppStart.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aButtonWithoutAPictureStillGetsItsTab() throws Exception {
        Map<Integer, KtvAnswers.Venue> venues = merchant.server.answers(KtvAnswers.class);
        venues.get(merchant.demo.shopAccountId).buttons.get(0).unchosenPic = "";

        ActivityController<KTVBookingActivity> controller = Robolectric.buildActivity(KTVBookingActivity.class, link()).setup();
        KTVBottomTabView tabs = (KTVBottomTabView) controller.get().findViewById(R.id.ktv_booking_activity_tab_view);
        AppStart.idleUntil(() -> tabs.getChildCount() == 3);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.ktv_booking_activity_container).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void anAccountWithoutBookingsIsSentToTheGuide() throws Exception {
        merchant.server.<Map<Integer, KtvAnswers.Venue>>answers(KtvAnswers.class).remove(merchant.demo.shopAccountId);
        KTVBookingActivity booking = Robolectric.buildActivity(KTVBookingActivity.class, link()).setup().get();
        AppStart.idleUntil(booking::isFinishing);
        Uri guide = shadowOf(booking).getNextStartedActivity().getData();
        assertEquals("dpmer://web", guide.getScheme() + "://" + guide.getHost());
        assertTrue(KtvAnswers.GUIDE_URL.equals(guide.getQueryParameter("url")));
    }
}
