/*
 * Registers CalendarStore, an in-memory SQLite provider, under the calendar authority, so the
 * bridge's calendar handlers write to tables the test can count and read. setUp grants read and
 * write calendar permissions, logs an account in, registers the provider and opens a page in the
 * web screen. The call helper sends a request and reduces the reply to its id field, which the
 * tests expect to be 1 on success and -1 for a refusal or a missing event. The tests cover an add,
 * find and delete round trip, an event that has already begun, and a refused permission.
 */
package com.dianping.base.web.js;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.webkit.WebView;

import com.dianping.app.DPApplication;
import com.dianping.base.web.ui.NovaTitansActivity;
import com.dianping.dppos.R;
import com.dianping.titans.js.PageCalls;
import com.dianping.util.PermissionCheckHelper;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A merchant H5 page in the app's web screen (dpmer://web) putting a reminder in the device's calendar
 * through the bridge (setCalendersEvent), asking whether it is there (queryCalendersEvent) and taking it
 * out again (deleteCalendersEvent); the calendar is a plain provider under the calendar's authority.
 */
@RunWith(RobolectricTestRunner.class)
public class PageCalendarBridgeTest {
    /**
     * Times reach the page as local "yyyy-MM-dd HH:mm" text to the minute, so the stored start is
     * compared with the parsed text, not with the raw clock.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private WebView webView;
    private CalendarStore calendar;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        // Both permissions are granted so the handlers reach the calendar without a prompt; the
        // last test takes them back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        // The provider is registered before the activity exists, so every calendar access from the
        // page reaches it.
        calendar = Robolectric.setupContentProvider(CalendarStore.class, CalendarContract.AUTHORITY);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://web?url="
                + Uri.encode("https://e.merchant.example/merchant/activity.html")));
        NovaTitansActivity activity = Robolectric.buildActivity(NovaTitansActivity.class, intent).setup().get();
        webView = activity.mNovaTitansFragment.getView().findViewById(R.id.layout_webview);
    }

    @After
    public void tearDown() {
        DPApplication.instance().accountService().logout();
    }

    private int call(String method, String args, String callbackId) throws Exception {
        PageCalls.request(webView, method, args, callbackId);
        return PageCalls.answer(webView, "window.DPApp.callback", callbackId).getInt("id");
    }

    @Test
    public void pagePutsAReminderInTheCalendarFindsItAndTakesItOut() throws Exception {
        // Begin is 24 hours ahead and end 26 hours ahead, so the whole event lies in the future
        // and is accepted.
        String begin = DAY.format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        String end = DAY.format(new Date(System.currentTimeMillis() + 26 * 3600 * 1000L));
        String event = "{\"title\":\"新品试吃\",\"description\":\"到店试吃\",\"begintime\":\"" + begin
                + "\",\"endtime\":\"" + end + "\",\"reminders\":\"30\"}";

        // The store starts empty, so after the first add it holds one calendar row as well as the
        // event.
        assertEquals(1, call("setCalendersEvent", event, "1"));
        assertEquals(1, calendar.count("calendars"));
        assertEquals(1, calendar.count("events"));
        // The reminders value "30" is stored as the reminder's minutes.
        assertEquals("30", calendar.first("reminders", CalendarContract.Reminders.MINUTES));
        // DTSTART holds the begin text as epoch milliseconds, read in the local time zone.
        assertEquals(String.valueOf(DAY.parse(begin).getTime()), calendar.first("events", CalendarContract.Events.DTSTART));

        // The same event JSON is sent to find the reminder and then to remove it.
        assertEquals(1, call("queryCalendersEvent", event, "2"));
        assertEquals(1, call("deleteCalendersEvent", event, "3"));
        assertEquals(0, calendar.count("events"));
        // Once deleted, the query answers -1, the same value a refused add gets.
        assertEquals(-1, call("queryCalendersEvent", event, "4"));
    }

    @Test
    public void eventThatHasAlreadyBegunIsRefused() throws Exception {
        // Begin one hour in the past with end an hour ahead: the add answers -1 and no event row
        // is written.
        String begin = DAY.format(new Date(System.currentTimeMillis() - 3600 * 1000L));
        String end = DAY.format(new Date(System.currentTimeMillis() + 3600 * 1000L));
        assertEquals(-1, call("setCalendersEvent", "{\"title\":\"早会\",\"begintime\":\"" + begin
                + "\",\"endtime\":\"" + end + "\",\"reminders\":\"10\"}", "5"));
        assertEquals(0, calendar.count("events"));
    }

    @Test
    public void pageHearsARefusedCalendarPermission() throws Exception {
        // Denying both permissions undoes the grant from setUp, so the query has to ask the user
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        PageCalls.request(webView, "queryCalendersEvent", "{\"title\":\"早会\"}", "6");
        // The permission prompt is an activity started from the application; building it from the
        // captured intent lets the test deliver the user's answer.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PermissionCheckHelper.PermissionActivity screen =
                Robolectric.buildActivity(PermissionCheckHelper.PermissionActivity.class, ask).setup().get();
        // the user refuses
        screen.onRequestPermissionsResult(396, new String[]{Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // With both permissions denied, the page still gets a reply, with status fail.
        assertEquals("fail", PageCalls.answer(webView, "window.DPApp.callback", "6").getString("status"));
    }

    /** The device calendar as a plain store: one table a path (calendars, events, reminders), rows by id. */
    public static class CalendarStore extends ContentProvider {
        /**
         * Created in onCreate; the data lives only as long as this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory SQLite database.
            db = SQLiteDatabase.create(null);
            // Columns other than the integer keys have no declared type, so SQLite keeps values as
            // given and first can read any of them back as text.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type,"
                    + " calendar_displayName, visible, calendar_color, calendar_access_level, sync_events,"
                    + " calendar_timezone, ownerAccount, canOrganizerRespond)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title, description, calendar_id, dtstart,"
                    + " dtend, hasAlarm, eventTimezone)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            return true;
        }

        int count(String table) {
            // Counts rows straight from SQLite, without going through the provider's URIs.
            return (int) android.database.DatabaseUtils.queryNumEntries(db, table);
        }

        String first(String table, String column) {
            // Ordering by _id makes "first" the earliest inserted row; null when the table is
            // empty.
            try (Cursor c = db.query(table, new String[]{column}, null, null, null, null, "_id")) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The first path segment names the table, so a URI ending in /events reads the events
            // table; grouping is not supported.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Query parameters are dropped from the URI before the new row id is appended, so the
            // first insert into /calendars returns /calendars/1.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(),
                    db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes by the row id at the end of the URI only; the selection and its arguments
            // are not used, so a delete URI must end in an id.
            return db.delete(uri.getPathSegments().get(0), "_id = ?",
                    new String[]{String.valueOf(ContentUris.parseId(uri))});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
