/*
 * Writes a debug pay domain into preferences, runs MTConfig.payConfig with the app, and then
 * checks the provider the pay SDK was handed: its host, its client, and its two code drawers. The
 * app start is settled before anything is written, and the preference is written before payConfig
 * runs, since the host is expected to come from it. tearDown removes the one key, so later tests
 * read the default domain.
 */
package com.dianping.pay;

import android.graphics.Bitmap;

import com.dianping.base.app.DPApplication;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.paycommon.lib.config.MTPayConfig;
import com.meituan.android.paycommon.lib.config.MTPayProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's set-up of the pay SDK (MTConfig.payConfig): the SDK reads its server from the debug
 * pay domain, and the barcode cashier's bar and QR codes are drawn through ZXing.
 */
@RunWith(RobolectricTestRunner.class)
public class MTConfigTest {

    @After
    public void tearDown() {
        // Only the pay_domain key is removed; any other entry in the same preferences file stays
        // as it was.
        DPApplication.instance().getSharedPreferences("debug_mt_domain", 0).edit().remove("pay_domain").commit();
    }

    @Test
    public void payConfigGivesTheSdkItsHostAndDrawsCodes() throws Exception {
        AppStart.settle();
        // Written with commit, which saves synchronously, so payConfig on the next line already
        // reads the new value.
        DPApplication.instance().getSharedPreferences("debug_mt_domain", 0).edit()
                .putString("pay_domain", "http://127.0.0.1:1").commit();
        MTConfig.payConfig(DPApplication.instance());
        MTPayProvider provider = MTPayConfig.getProvider();
        assertEquals("http://127.0.0.1:1", provider.getHost());
        assertNotNull(provider.getClient());

        // The 5001 content only has to produce a code; the test checks the bitmap's size and that
        // it has dark pixels, not what a scanner would read.
        Bitmap qr = provider.createQRCODE("5001", 240, 240);
        assertEquals(240, qr.getWidth());
        assertEquals(240, qr.getHeight());
        assertTrue(hasDark(qr));

        Bitmap bar = provider.createCode128("622202100", 300, 80);
        assertEquals(300, bar.getWidth());
        assertTrue(hasDark(bar));
    }

    /**
     * Scans every other row (y steps by 2) and every column for a fully opaque black pixel,
     * 0xff000000; for the 240 by 240 QR code that is 120 rows of 240 pixels. Skipping rows halves
     * the work, and any mark at least two pixels tall is still found.
     */
    private static boolean hasDark(Bitmap b) {
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x++) {
                // Only exact opaque black counts, so grey or partly transparent pixels would not
                // pass.
                if (b.getPixel(x, y) == 0xff000000) return true;
            }
        }
        return false;
    }
}
