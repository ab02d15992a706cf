package com.google.zxing.client.android;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.dianping.base.app.DPApplication;
import com.dianping.debug.activity.QRScanActivity;
import com.dianping.dppos.R;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scan screen's viewfinder (dpmer://qrscan): the screen is dimmed outside the camera's framing
 * rectangle, with a white border 5 px outside it and an undimmed gap between.
 */
@RunWith(RobolectricTestRunner.class)
public class DPViewfinderViewTest {

    @Before
    public void setUp() throws Exception {
        // Waits out the start's background and delayed main-thread work so that none of it runs
        // during the test.
        AppStart.settle();
        // Granted before the screen is built, so the screen is created with camera access.
        shadowOf(DPApplication.instance()).grantPermissions(Manifest.permission.CAMERA);
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void theScanScreenDimsAroundTheFrameAndBordersIt() {
        QRScanActivity qr = Robolectric.buildActivity(QRScanActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://qrscan"))).setup().get();
        DPViewfinderView finder = (DPViewfinderView) qr.findViewById(R.id.scan_viewfinder_view);
        // The rectangle every assertion is measured from comes from the camera manager the screen
        // holds.
        Rect frame = qr.getCameraManager().e();
        // The bitmap reaches 40 px past the frame's right and bottom edges, so bands and bars
        // drawn around the frame fit on it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(frame.right + 40, frame.bottom + 40, Bitmap.Config.ARGB_8888));
        // onDraw is called directly rather than through a layout pass, so exactly one draw is
        // recorded.
        finder.onDraw(canvas);

        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // There must be exactly eight rectangles. Index 1 is the left dim band and index 4 the
        // left border bar, so a change in the drawing order breaks these indices.
        assertEquals(8, drawn.getRectPaintHistoryCount());
        // the left dimmed band ends 5 px outside the frame; the left border bar spans 10..5 px outside
        assertEquals(frame.left - 5, drawn.getDrawnRect(1).right, 0);
        // The dim color is black at alpha 0x60.
        assertEquals(0x60000000, drawn.getDrawnRect(1).paint.getColor());
        // With frame.left at 100, the bar spans 90 to 95 and the dim band ends at 95, which leaves
        // 95 to 100 undimmed.
        assertEquals(frame.left - 10, drawn.getDrawnRect(4).left, 0);
        assertEquals(frame.left - 5, drawn.getDrawnRect(4).right, 0);
        assertEquals(Color.WHITE, drawn.getDrawnRect(4).paint.getColor());
        assertTrue(finder.isShown());
    }
}
