/*
 * Checks two rules of the Diting analytics data: registering a view's module event stores the
 * given index in the statistic model, and user info parsed from JSON writes its shop uuid into a
 * map.
 */
package com.dianping.diting;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Rules of the Diting analytics data: the index a view is registered with, and user info read
 * from JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class DitingAnalyticsTest {

    @Test
    public void aViewRegisteredWithAnIndexReportsThatIndex() {
        DTStatisticModel model = new DTStatisticModel();

        // The index argument, 5, is the only value the assertion reads back; the user info is
        // empty and the fifth argument is null.
        DTCollectManager.getInstance().registerModuleEvent(new View(RuntimeEnvironment.getApplication()), "b_row",
                new DTUserInfo(), 5, null, DTAnalytics.EVENT_CLICK, model);

        assertEquals(5, model.index);
    }

    @Test
    public void theShopUuidKeyFromJsonIsACommonField() throws Exception {
        HashMap<String, Object> map = new HashMap<>();

        // The JSON is written with the key "shopuuid", but the map is read back by the string form
        // of DTInfoKeys.SHOP_UUID.
        DTUserInfo.loadFromJSON(new JSONObject("{\"shopuuid\":\"u1\"}")).writeToMap(map);

        assertEquals("u1", map.get(DTInfoKeys.SHOP_UUID.toString()));
    }
}
