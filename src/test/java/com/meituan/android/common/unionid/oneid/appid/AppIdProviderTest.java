/*
 * After the app start settles and the locally stored app id appears, the test queries this app's
 * AppIdProvider through the content resolver. It checks that the appid column of the first row
 * matches the stored id and is 32 characters long.
 */
package com.meituan.android.common.unionid.oneid.appid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.unionid.oneid.cache.OneIdSharePref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing the app id across apps: another app reads this app's id through its provider. */
@RunWith(RobolectricTestRunner.class)
public class AppIdProviderTest {

    @Test
    public void anotherAppReadsTheAppIdTheStartMade() throws Exception {
        AppStart.settle();
        Application app = RuntimeEnvironment.getApplication();
        // The test waits for the stored id to exist, so the query runs only after it has been
        // written.
        AppStart.idleUntil(() -> OneIdSharePref.getInstance(app).getLocalAppid() != null);

        // The provider's URI for this package has an extra path segment, "any", added before the
        // query.
        Uri uri = Uri.withAppendedPath(AppIdProvider.getUri(app.getPackageName()), "any");
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{AppIdProvider.APPID_COLUMN_NAME},
                null, null, null)) {
            assertNotNull(cursor);
            assertTrue(cursor.moveToFirst());
            String appid = cursor.getString(cursor.getColumnIndex(AppIdProvider.APPID_COLUMN_NAME));
            assertEquals(OneIdSharePref.getInstance(app).getLocalAppid(), appid);
            assertEquals(32, appid.length());
        }
    }
}
