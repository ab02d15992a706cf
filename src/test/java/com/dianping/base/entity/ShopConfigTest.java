package com.dianping.base.entity;

import android.content.Intent;
import android.net.Uri;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.debug.activity.DebugMockCrashActivity;
import com.dianping.util.BackgroundLooper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop a merchant screen works on, handed out by its base: a shop picked on one screen is the
 * shop of every screen, is still picked the next time the app starts, and is gone after reset
 * (as on logout).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopConfigTest {

    private DebugMockCrashActivity screen;

    @After
    public void tearDown() {
        screen.shopConfig().reset();
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void pickedShopIsKeptAcrossStartsUntilReset() throws Exception {
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        screen = Robolectric.buildActivity(DebugMockCrashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mockcrash"))).setup().get();
        DPObject shop = new DPObject("MPShop").edit().putInt("ShopId", 501)
                .putString("ShopName", "老街火锅").putString("BranchName", "人民路店").generate();

        screen.shopConfig().switchShop(shop, true);

        assertEquals(501, screen.shopConfig().shopId());
        assertEquals("老街火锅(人民路店)", screen.shopConfig().shopFullName());
        // the save runs on the background looper: let it finish before the next start reads
        shadowOf(BackgroundLooper.getLooper()).idle();
        ShopConfig nextStart = new ShopConfig(screen);
        assertEquals(501, nextStart.shopId());
        assertTrue(nextStart.isUnique());

        screen.shopConfig().reset();

        assertEquals(-1, new ShopConfig(screen).shopId());
        assertEquals(-1, screen.shopConfig().shopId());
    }
}
