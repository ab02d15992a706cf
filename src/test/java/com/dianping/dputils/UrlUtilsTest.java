package com.dianping.dputils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Whether a page's URL is one of the app's own: a URL with no host counts only as a file in the app's data folder.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void aFileUrlIsTheAppsOwnOnlyInsideItsDataFolder() {
        assertTrue(UrlUtils.isFromDP("file:///data/data/com.dianping.v1/files/web/index.html"));
        assertFalse(UrlUtils.isFromDP("file:///sdcard/Download/com.dianping.v1.html"));
    }
}
