/*
 * Fills table c2 with five entries timed 1000 to 5000, then trims it to two entries. The three
 * oldest entries are removed and k4 and k5 stay. A removed key's time reads back as negative.
 */
package com.dianping.dataservice.cache.impl;

import com.dianping.dataservice.http.impl.BasicHttpResponse;
import com.dianping.dataservice.mapi.impl.DPCacheDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The cache of answers whose lifetime the server sets (table c2 of the mapi cache).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceCacheTest {

    @Test
    public void trimToCountKeepsTheNewestEntries() {
        DPServiceCacheService cache = new DPServiceCacheService(null,
                new CacheDBOperateImpl(new DPCacheDatabaseHelper(RuntimeEnvironment.getApplication()), "c2"));
        for (int i = 1; i <= 5; i++) {
            // Entry i is stored with time i*1000, so k1 is the oldest and k5 the newest.
            cache.insert("k" + i, new BasicHttpResponse(200, new byte[]{(byte) i}, null, null), i * 1000L);
        }

        assertEquals(3, cache.trimToCount(2));
        assertEquals(2, cache.count());
        assertTrue(cache.getTime("k3") < 0);
        assertEquals(4000, cache.getTime("k4"));
    }
}
