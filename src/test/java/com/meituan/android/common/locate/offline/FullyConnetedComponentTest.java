package com.meituan.android.common.locate.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Offline positioning: the points the offline data gives for the Wi-Fi
 * and cells seen are grouped into sets that can be one place, and the best-ranked set's centre is
 * the position.
 */
@RunWith(RobolectricTestRunner.class)
public class FullyConnetedComponentTest {

    @Test
    public void agreeingWifiPointsOutrankAFarCellAndGiveTheirCentre() throws Exception {
        FullyConnetedComponent fcc = new FullyConnetedComponent();
        fcc.addPoint(0, "39.9000|116.4000|40|0.9", 300);
        fcc.addPoint(0, "39.9002|116.4002|20|0.9", 300);
        fcc.addPoint(2, "40.5000|117.0000|800|0.9", 3000);

        Location position = fcc.doGetPos();

        assertEquals(39.9001, position.getLatitude(), 1e-6);
        assertEquals(116.4001, position.getLongitude(), 1e-6);
        // the median of the Wi-Fi accuracies, held to at least 30 m
        assertEquals(40, position.getAccuracy(), 0.01);
        assertEquals("offline", position.getExtras().getString("from"));
    }

    @Test
    public void noPointsGiveNoPosition() throws Exception {
        assertNull(new FullyConnetedComponent().doGetPos());
    }
}
