package com.meituan.uuid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device uuid provider the manifest declares (content://PACKAGE.UUIDprovider/...): a sibling
 * app that asks for the uuid gets one, kept as this app's own, and the register and save paths
 * change what later asks answer.
 */
@RunWith(RobolectricTestRunner.class)
public class MTCommonDataProviderTest {

    private Context app;
    private ContentResolver resolver;
    private String savedUuid;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        savedUuid = UUIDHelper.getFromPreference(app);
    }

    @After
    public void tearDown() {
        UUIDHelper.saveToSelf(app, savedUuid);
    }

    private String ask(int mode) {
        return ask(MTCommonDataProvider.getUri(app.getPackageName(), mode));
    }

    private String ask(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("uuid")) : null;
        }
    }

    @Test
    public void aSiblingGetsTheDeviceUuidAndLaterAsksAnswerTheSame() {
        String uuid = ask(10);

        assertTrue(uuid, UUIDHelper.checkUUIDValid(uuid));
        assertEquals(uuid, ask(1));
        assertEquals(uuid, ask(0));
    }

    @Test
    public void registerMakesANewUuidAndSaveAllReplacesIt() {
        String first = ask(10);
        // getUri has no mode for the register path, so its address is written out.
        String registered = ask(Uri.parse("content://" + app.getPackageName() + ".UUIDprovider/register"));

        assertNotEquals(first, registered);
        assertEquals(registered, ask(1));

        ContentValues values = new ContentValues();
        values.put("uuid", "0123456789abcdef0123456789abcdef");
        assertEquals(1, resolver.update(MTCommonDataProvider.getUri(app.getPackageName(), 4), values, null, null));
        assertEquals("0123456789abcdef0123456789abcdef", ask(1));
    }
}
