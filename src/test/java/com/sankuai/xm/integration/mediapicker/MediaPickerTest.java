/*
 * Drives the media picker under Robolectric against a gallery provider that serves three small
 * files as images, and checks five things: a checked photo reaches the pickMedia callback, the
 * album list counts and filters photos, the limit stops an extra check, a cancelled preview resets
 * the grid, and albums opened before the photo load still end up counting every photo. setUp
 * writes the files into the static photos list, which Gallery.query reads on every query, and
 * builds a host activity. startPicker calls pickMedia on the host, takes the intent it started and
 * builds MediaPickActivity from it. The held latch lets a test stall the date_modified queries.
 */
package com.sankuai.xm.integration.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.dianping.dppos.R;
import com.dianping.init.secondary.ChatInit;
import com.dianping.standin.MediaStoreStandIn;
import com.meituan.android.aurora.AppStart;
import com.sankuai.xm.base.callback.Callback2;
import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.integration.mediapicker.picchooser.MediaPickActivity;
import com.sankuai.xm.login.util.LoginSharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The IM SDK's media picker as MediaPicker opens it from the top activity: the gallery's pictures
 * show in the grid, the checked ones go back to the caller; the picker's limit refuses one more.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {
    /**
     * Static because Gallery is a static nested class that Robolectric constructs, so it cannot
     * reach instance fields; a photo's index decides its album (0 and 1 go to bucket "7", later
     * ones to "8").
     */
    private static final List<File> photos = new ArrayList<>();

    /**
     * The activity pickMedia starts from; tearDown destroys it after every test.
     */
    private ActivityController<FragmentActivity> host;
    /**
     * Stays null until startPicker runs, which is why tearDown checks it before destroying.
     */
    private ActivityController<MediaPickActivity> picker;
    /**
     * Filled only by the pickMedia callback's onSuccess.
     */
    private final List<MediaInfo> picked = new ArrayList<>();
    /**
     * Kept from the started intent so the test can hand the picker's result to the host's result
     * fragment under the same code.
     */
    private int requestCode;
    /** While set, the gallery's image and video queries wait for it (the grid's and the album list's own loads). */
    private static volatile java.util.concurrent.CountDownLatch held;

    /** The gallery: the test's photos, the first two in the album "Camera", the others in "Screenshots"; no videos. */
    public static class Gallery extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Read once into a local, so a test nulling the field during the wait cannot make this
            // query see null halfway through.
            java.util.concurrent.CountDownLatch wait = held;
            if (wait != null && java.util.Arrays.asList(projection).contains("date_modified")) {
                try {
                    // The wait is capped at 20 seconds and its result is ignored, so a latch that
                    // is never counted down only delays the query.
                    wait.await(20, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            java.util.Set<String> albums = new java.util.HashSet<>();
            // The uri check sits in the loop condition, so any non-image uri, such as a video
            // query, gets an empty cursor.
            for (int i = 0; uri.getPath().contains("/images/") && i < photos.size(); i++) {
                String album = i < 2 ? "7" : "8";
                boolean onlyAlbums = projection.length == 2 && "bucket_id".equals(projection[0]);
                if ((selectionArgs != null && !selectionArgs[0].equals(album)) || (onlyAlbums && !albums.add(album))) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // The _id is 1-based, and every column not named here, such as date_modified,
                    // gets the file's modification time in seconds.
                    row[c] = "_id".equals(column) ? i + 1 : "_data".equals(column) ? photos.get(i).getPath()
                            : "bucket_id".equals(column) ? album
                            : "bucket_display_name".equals(column) ? (i < 2 ? "Camera" : "Screenshots")
                            : photos.get(i).lastModified() / 1000;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The IM SDK is rebuilt only when the lifecycle service holds another application than
        // this test's.
        AppStart.settle();
        // the IM SDK an earlier test's app set up is not this app's: ChatInit sets it up anew
        // (its address service is this machine, where nothing answers)
        if (LifecycleService.getInstance().getApplication() != RuntimeEnvironment.getApplication()) {
            // Binds an ephemeral loopback port and closes it at the end of the try, so the port
            // noted here has nothing listening and connections to it are refused.
            int noService;
            try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
                noService = closed.getLocalPort();
            }
            LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                    .putString("release_lvs_host", "127.0.0.1").putInt("release_lvs_port", noService));
            // Clearing these two fields lets ChatInit's asyncInit start the set-up again for this
            // application.
            ReflectionHelpers.setField(IMUIManager.getInstance(), "loginSDK", null);
            ReflectionHelpers.setField(com.sankuai.xm.ui.ChatKit.getInstance(), "initState", (short) -1);
            new ChatInit().asyncInit(RuntimeEnvironment.getApplication());
        }
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        // The static list outlives each test, so it is emptied before the three files are written
        // again.
        photos.clear();
        photos.add(photo(dir, "one.jpg"));
        photos.add(photo(dir, "two.png"));
        photos.add(photo(dir, "three.png"));
        // Routes every MediaStore query in the app to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Granted up front so the picker can read the gallery without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() takes the host through create, start and resume, so it can start activities for
        // a result.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Null when a test failed before startPicker built the picker.
        if (picker != null) {
            picker.pause().stop().destroy();
        }
        host.pause().stop().destroy();
        photos.clear();
        // Removes the address keys setUp may have written, so later tests do not aim at the closed
        // port.
        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit().remove("release_lvs_host").remove("release_lvs_port"));
    }

    /**
     * Three arbitrary bytes; the tests only look at uris, counts and check states, not at image
     * content.
     */
    private static File photo(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * Waits until the grid shows all three photos, so box(0) to box(2) exist before a test clicks
     * them.
     */
    private void openPicker(int limit) throws Exception {
        startPicker(limit);
        AppStart.idleUntil(() -> grid().getChildCount() == 3);
    }

    private void startPicker(int limit) throws Exception {
        PickerOptions options = new PickerOptions();
        options.limit = limit;
        // onSuccess appends the returned list to picked; onFailure does nothing, so a failure
        // shows up later as an empty picked list.
        new MediaPicker().pickMedia(host.get(), options, new Callback2<List<MediaInfo>>() {
            @Override
            public void onSuccess(List<MediaInfo> data) {
                picked.addAll(data);
            }

            @Override
            public void onFailure(int code, String reason) {
            }
        });
        // pickMedia may start the activity after posted work, so this polls until the host has
        // recorded an activity started for a result.
        AppStart.idleUntil(() -> shadowOf(host.get()).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(host.get()).getNextStartedActivityForResult();
        Intent intent = started.intent;
        requestCode = started.requestCode;
        // Resolving through the package manager checks that the intent really targets
        // MediaPickActivity before that class is built directly.
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(MediaPickActivity.class.getName(), screen.activityInfo.name);
        // visible() attaches the window so the grid lays out and creates its child cells.
        picker = Robolectric.buildActivity(MediaPickActivity.class, intent).setup().visible();
    }

    private GridView grid() {
        return (GridView) picker.get().findViewById(R.id.gridview);
    }

    private CompoundButton box(int i) {
        // getChildAt counts visible cells, so i is a position among laid-out children.
        return (CompoundButton) grid().getChildAt(i).findViewById(R.id.select);
    }

    @Test
    public void aCheckedPhotoGoesBackToTheCaller() throws Exception {
        openPicker(9);
        View pick = picker.get().findViewById(R.id.pick);
        // Pick stays disabled while nothing is checked.
        assertFalse(pick.isEnabled());

        box(1).performClick();
        assertTrue(pick.isEnabled());
        // The uri is read before pick is pressed, so it can be matched against what the callback
        // receives.
        Uri chosen = ((com.sankuai.xm.integration.mediapicker.picchooser.MediaInfo) grid().getItemAtPosition(1)).uri;
        pick.performClick();

        assertTrue(picker.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        // the system hands the result to the fragment that asked for it
        host.get().getFragmentManager().findFragmentByTag("xm_activity_result")
                .onActivityResult(requestCode, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        // Exactly one item comes back, the checked one, without the origin flag set.
        assertEquals(1, picked.size());
        assertEquals(chosen, picked.get(0).getUri());
        assertFalse(picked.get(0).isOrigin());
    }

    @Test
    public void theTitleListsTheAlbumsAndAnAlbumShowsItsOwnPhotos() throws Exception {
        openPicker(9);
        // Tapping the title opens the album list.
        picker.get().findViewById(R.id.xm_sdk_title_bar_title).performClick();
        // Three rows are expected: all photos, Camera and Screenshots.
        AppStart.idleUntil(() -> picker.get().findViewById(android.R.id.list) != null
                && ((android.widget.ListView) picker.get().findViewById(android.R.id.list)).getChildCount() == 3);
        android.widget.ListView albums = (android.widget.ListView) picker.get().findViewById(android.R.id.list);
        // all the photos first, then each album with its count
        assertEquals("(3)", ((android.widget.TextView) albums.getChildAt(0).findViewById(R.id.image_count)).getText().toString());
        assertEquals("Screenshots", ((android.widget.TextView) albums.getChildAt(2).findViewById(R.id.bucket_name)).getText().toString());
        // Only the third photo is in bucket "8", hence a count of one.
        assertEquals("(1)", ((android.widget.TextView) albums.getChildAt(2).findViewById(R.id.image_count)).getText().toString());

        // Choosing row 2 reloads the grid with selectionArgs {"8"}, so the grid holds only
        // photos.get(2).
        albums.performItemClick(albums.getChildAt(2), 2, 2);
        AppStart.idleUntil(() -> grid() != null && grid().getChildCount() == 1);
        assertEquals(Uri.fromFile(photos.get(2)),
                ((com.sankuai.xm.integration.mediapicker.picchooser.MediaInfo) grid().getItemAtPosition(0)).uri);
        assertEquals("Screenshots", ((android.widget.TextView) picker.get().findViewById(R.id.xm_sdk_title_bar_title)).getText().toString());
    }

    @Test
    public void theLimitRefusesOneMore() throws Exception {
        // With a limit of 1 the second click is refused: box 1 stays unchecked and the pick
        // button's label still shows a count of one.
        openPicker(1);
        box(0).performClick();
        box(1).performClick();

        assertTrue(box(0).isChecked());
        assertFalse(box(1).isChecked());
        assertEquals("发送(1)", ((android.widget.TextView) picker.get().findViewById(R.id.pick)).getText().toString());
    }

    @Test
    public void aPreviewThatSendsBackNoListLeavesTheGridUsable() throws Exception {
        openPicker(9);
        box(0).performClick();
        // the preview screen is left without a list of picks
        picker.get().getSupportFragmentManager().findFragmentById(R.id.content)
                .onActivityResult(1, Activity.RESULT_CANCELED, new Intent());
        // Waits until the grid has laid out again after the cancelled result before its boxes are
        // read.
        AppStart.idleUntil(() -> !grid().isLayoutRequested());

        // The earlier check is cleared, and a new check still enables pick.
        assertFalse(box(0).isChecked());
        assertFalse(picker.get().findViewById(R.id.pick).isEnabled());
        box(1).performClick();
        assertTrue(picker.get().findViewById(R.id.pick).isEnabled());
    }

    @Test
    public void theAlbumsOpenedBeforeThePhotosLoadStillListAllPhotos() throws Exception {
        // Set before the picker starts, so its first date_modified query already blocks.
        held = new java.util.concurrent.CountDownLatch(1);
        try {
            startPicker(9);
            picker.get().findViewById(R.id.xm_sdk_title_bar_title).performClick();
            // While the photo load is held, the album list shows two rows.
            AppStart.idleUntil(() -> picker.get().findViewById(android.R.id.list) != null
                    && ((android.widget.ListView) picker.get().findViewById(android.R.id.list)).getChildCount() == 2);
            // Releasing the latch lets the held load finish; the list then grows to three rows,
            // and the first row counts all three photos.
            held.countDown();
            AppStart.idleUntil(() -> ((android.widget.ListView) picker.get().findViewById(android.R.id.list)).getChildCount() == 3);
            android.widget.ListView albums = (android.widget.ListView) picker.get().findViewById(android.R.id.list);
            assertEquals("(3)", ((android.widget.TextView) albums.getChildAt(0).findViewById(R.id.image_count)).getText().toString());
        } finally {
            // Counting down again in finally frees any query still waiting if an assertion failed;
            // clearing the field stops later tests' queries from waiting at all.
            held.countDown();
            held = null;
        }
    }
}
