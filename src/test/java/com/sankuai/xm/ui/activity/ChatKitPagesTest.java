/*
 * Tests the chat kit's link, web, calendar, file and picture-picker pages under Robolectric. Each
 * test builds one page, drives its views and reads the result the page sets through its shadow. A
 * local HTTP server answers the link page's fetches. The Gallery provider, registered under the
 * media store authority, feeds the picker two pictures. Each test stores its controller in page so
 * that tearDown can wind down whatever was opened before the server stops.
 */
package com.sankuai.xm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.meituan.android.aurora.AppStart;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.imagepick.ImagePickActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat kit's pages that its send panel and message rows open (the link, calendar and file
 * pages, the picture picker), as the app starts them: each comes up once the IM SDK is set up at start.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatKitPagesTest {
    /**
     * Started in setUp and stopped in tearDown with no delay, so each test gets a fresh server on
     * a fresh port.
     */
    private HttpServer web;
    /**
     * Each test assigns its controller right after setup(). It stays null when a test fails before
     * building a page, which is why tearDown checks it.
     */
    private ActivityController<? extends Activity> page;

    @Before
    public void setUp() throws Exception {
        // Runs before the server or any page exists, so every page built later finds start-up
        // already done.
        AppStart.settle();
        // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 takes
        // the system default.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            // Only the exact path "/shop" gets a body, and any other path, such as "/gone", gets
            // an empty array. The title's "&amp;" must come back as "&" for the link tests to
            // pass.
            byte[] body = exchange.getRequestURI().getPath().equals("/shop")
                    ? "<html><head><title>小店 &amp; 菜单</title></head></html>".getBytes(StandardCharsets.UTF_8)
                    : new byte[0];
            // A length of -1 tells the server there is no body, so a miss is a bare 404. A hit
            // sends 200 with the exact byte count.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // On the 404 branch no body stream was opened, so this close is what ends the
            // exchange.
            exchange.close();
        });
        web.start();
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        web.stop(0);
    }

    private String url(String path) {
        return "127.0.0.1:" + web.getAddress().getPort() + path;
    }

    @Test
    public void theLinkPageFetchesTheTitleAndSendsTheCard() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are found.
        ActivityController<LinkActivity> c = Robolectric.buildActivity(LinkActivity.class).setup();
        page = c;
        LinkActivity activity = c.get();
        ((EditText) activity.findViewById(R.id.url)).setText(url("/shop"));
        activity.findViewById(R.id.btn_ok).performClick();
        final TextView title = (TextView) activity.findViewById(R.id.title);
        // The title arrives asynchronously, so the test idles until it is non-empty. "小店 &amp; 菜单"
        // must show as "小店 & 菜单".
        AppStart.idleUntil(() -> title.getText().length() > 0);
        assertEquals("小店 & 菜单", title.getText().toString());

        // Sending finishes the page with RESULT_OK and a "richcard" parcelable that holds the
        // fetched title and the full URL.
        rightText(activity).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        LinkActivity.RichCard card = shadowOf(activity).getResultIntent().getParcelableExtra("richcard");
        assertEquals("小店 & 菜单", card.getTitle());
        assertEquals("http://" + url("/shop"), card.getUrl());
    }

    @Test
    public void aLinkWithNoPageShowsTheRetryAndSendsNothing() throws Exception {
        ActivityController<LinkActivity> c = Robolectric.buildActivity(LinkActivity.class).setup();
        page = c;
        LinkActivity activity = c.get();
        ((EditText) activity.findViewById(R.id.url)).setText(url("/gone"));
        activity.findViewById(R.id.btn_ok).performClick();
        final View retry = activity.findViewById(R.id.load_fail);
        // "/gone" gets a 404, so the load_fail view is expected to show.
        AppStart.idleUntil(() -> retry.getVisibility() == View.VISIBLE);

        rightText(activity).performClick();
        // After a failed fetch, send leaves the page open, so no card is returned.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aLinkThatAsksForSignInOpensThroughThePortalsAuthPage() throws Exception {
        // The "__SAit=1" parameter is what the page is expected to react to by loading an auth
        // page instead of the link itself.
        String link = "http://shop.example/menu?id=7&__SAit=1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.KEY_TITLE, "菜单").putExtra(WebViewActivity.KEY_LINK, link);
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        page = c;
        final android.webkit.WebView web = (android.webkit.WebView) c.get().findViewById(R.id.webview);
        // Idles until the web view's shadow has recorded any load at all.
        AppStart.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // URLEncoder escapes ':', '/', '?', '=' and '&', so the whole link travels as the single
        // value of the url parameter.
        assertEquals("https://portal.example/cms/content/auth?url=" + java.net.URLEncoder.encode(link, "UTF-8"),
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theCalendarPageReturnsTheEventWithItsReminder() {
        // An empty intent carries no extras, so the event's remind value and times come from the
        // page's own defaults.
        ActivityController<CalendarActivity> c = Robolectric.buildActivity(CalendarActivity.class, new Intent()).setup();
        page = c;
        CalendarActivity activity = c.get();
        ((EditText) activity.findViewById(R.id.title)).setText("周会");
        ((EditText) activity.findViewById(R.id.location)).setText("三楼");
        rightText(activity).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("周会", result.getStringExtra("title"));
        assertEquals("三楼", result.getStringExtra("location"));
        // The reminder comes back as the string "15". End minus start must be 60 * 60 * 1000 =
        // 3,600,000 ms, one hour.
        assertEquals("15", result.getStringExtra("remind"));
        assertEquals(60 * 60 * 1000L, result.getLongExtra("dtend", 0) - result.getLongExtra("dtstart", 0));
    }

    @Test
    public void aTextFileThatIsHereShowsItsTextInTheFilePage() throws Exception {
        // The file sits in the app's cache dir, so it already exists when the page opens.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // a text file without a byte-order mark reads as GBK, as the chat kit takes it
            out.write("到货清单".getBytes("GBK"));
        }
        // Name, path and size describe a file already on disk, and the test expects the page to
        // show its text panel for it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloadActivity.class)
                .putExtra(FileDownloadActivity.INTENT_FILE_NAME, "notes.txt")
                .putExtra(FileDownloadActivity.INTENT_FILE_PATH, file.getPath())
                .putExtra(FileDownloadActivity.INTENT_FILE_SIZE, file.length());
        ActivityController<FileDownloadActivity> c = Robolectric.buildActivity(FileDownloadActivity.class, intent).setup();
        page = c;
        FileDownloadActivity activity = c.get();
        // The panel must be visible and hold the GBK bytes decoded back to the same four
        // characters.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_file_download_show_text).getVisibility());
        assertEquals("到货清单", ((TextView) activity.findViewById(R.id.uisdk_file_download_show_text_with_textview)).getText().toString());
    }

    /** The picture the phone's gallery holds, as the media store lists them (newest last). */
    public static class Gallery extends ContentProvider {
        /**
         * Each row is {id, path, bucket id, bucket name}. The list is static so the test can fill
         * it before the picker queries, and pickFromGallery clears it each time.
         */
        static final List<String[]> PICTURES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor's columns are whatever projection the caller asked for, in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Walks from last to first, so the picture added last comes out first: with pictures 1
            // and 2 added in order, row 2 is returned before row 1.
            for (int i = PICTURES.size() - 1; i >= 0; i--) {
                String[] p = PICTURES.get(i);
                // Since && binds tighter than ||, a row is skipped when a selection does not start
                // with "bucket_id=?" or when selectionArgs[0] differs from the row's bucket id.
                // Null selection and args return every row.
                if (selection != null && !selection.startsWith("bucket_id=?") || selectionArgs != null && !selectionArgs[0].equals(p[2])) {
                    continue;
                }
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    // _ID, DATA and BUCKET_ID map to their fields, and any other requested column
                    // gets the bucket name.
                    row.add(column.equals(MediaStore.Images.Media._ID) ? p[0] : column.equals(MediaStore.Images.Media.DATA) ? p[1]
                            : column.equals(MediaStore.Images.Media.BUCKET_ID) ? p[2] : p[3]);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Builds a two-picture gallery in one bucket and opens the picker with the given limit,
     * waiting until both pictures are listed. shop1.jpg gets id 1 and shop2.jpg gets id 2, so
     * shop2 is the newest.
     */
    private ImagePickActivity pickFromGallery(int limit) throws Exception {
        // Without clearing, pictures from an earlier test would stack up and break the count of 2
        // waited on below.
        Gallery.PICTURES.clear();
        for (int i = 1; i <= 2; i++) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shop" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                out.write(new byte[]{(byte) 0xff, (byte) 0xd8});
            }
            Gallery.PICTURES.add(new String[]{String.valueOf(i), picture.getPath(), "camera", "相机"});
        }
        // Must run before the picker is built, so its media-store queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The "limit" extra caps how many pictures may be picked.
        ActivityController<ImagePickActivity> c = Robolectric.buildActivity(ImagePickActivity.class,
                new Intent().putExtra("limit", limit)).setup();
        page = c;
        final GridView grid = (GridView) c.get().findViewById(R.id.gridview);
        // The grid loads asynchronously, so the test idles until the adapter lists both pictures.
        AppStart.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        return c.get();
    }

    /**
     * getView with a null convertView builds a fresh cell for that position. Checking its select
     * box is how a selection reaches the page here.
     */
    private static void check(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        ((CompoundButton) cell.findViewById(R.id.select)).setChecked(true);
    }

    @Test
    public void theRecentPicturesArePickedNewestFirst() throws Exception {
        ImagePickActivity activity = pickFromGallery(9);
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // Position 0 is the newest picture, shop2.jpg.
        check(grid, 0);
        activity.findViewById(R.id.pick).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Uri> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).getPath().endsWith("shop2.jpg"));
    }

    @Test
    public void aPictureOverTheLimitIsNotPicked() throws Exception {
        // With a limit of 1, only the first check is taken, so the second pick at position 1
        // (shop1.jpg) is dropped.
        ImagePickActivity activity = pickFromGallery(1);
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        check(grid, 0);
        check(grid, 1);
        activity.findViewById(R.id.pick).performClick();

        ArrayList<Uri> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).getPath().endsWith("shop2.jpg"));
    }

    /** The title bar's right text button, which the pages use for send / save. */
    private static View rightText(Activity activity) {
        // The right text id is looked up inside the toolbar fragment's view, so it finds the title
        // bar's own button.
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.fragment_toolbar);
        return bar.findViewById(R.id.xm_ui_title_bar_right_text);
    }
}
