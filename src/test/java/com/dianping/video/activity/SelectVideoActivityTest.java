/*
 * Runs the video picker under Robolectric against a media store provider whose cursor rows are
 * written by hand, and checks where a tap on each grid cell leads. The static path fields are the
 * only link between the test and the provider classes, which Robolectric creates itself, so they
 * must be set before the picker queries. setUp registers VideoStore and grants storage access
 * before any picker starts. The refusal test registers RefusedVideoStore over it before its own
 * launch. tearDown puts back the shared minimum length, network mock flags, server and login.
 */
package com.dianping.video.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.dianping.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.MediaStoreStandIn;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.util.VideoChooser;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video picker (opened by class from VideoChooser, for the web pages' chooseVideo): it lists
 * the media store's videos; a video over the allowed length goes to the editor
 * (jla://editvideo), one within it to the add-video page (jla://addshopshortvideo), and that
 * page's answer is handed back; one of another format, or under the shortest length, is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectVideoActivityTest {

    /**
     * Gives each test new empty files whose absolute paths serve as the video paths; they are
     * deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static because the provider is instantiated by Robolectric, not by the test; setUp fills
     * these before VideoStore.query reads them.
     */
    static String shortVideo;
    static String longVideo;
    private MerchantApiServer server;

    /** The media store's videos as the picker queries them: newest first. */
    public static class VideoStore extends MediaStoreStandIn {
        /**
         * Ignores the selection and sort order and always returns the same two rows. MatrixCursor
         * fills columns by position, so each row's three values must line up with the projection
         * the picker asks for; a projection of another width makes addRow throw.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The 8000 ms video sits at position 0 and the 25000 ms one at position 1. The first
            // test expects position 1 to go to the editor and position 0 to the add page, so the
            // allowed length lies between 8 s and 25 s.
            cursor.addRow(new Object[]{shortVideo, 1, 8000L});
            cursor.addRow(new Object[]{longVideo, 2, 25000L});
            return cursor;
        }
    }

    /**
     * Same static hand-off as the fields above, but filled inside the refusal test rather than in
     * setUp.
     */
    static String otherFormat;
    static String blink;
    /**
     * Taken when the test instance is built, before any test lowers it, so tearDown can restore
     * the static; otherwise the lowered value would carry into later tests.
     */
    private final int minDuration = VideoChooser.minDuration;

    /** Videos the picker refuses: one of a format it does not take, one under a second long. */
    public static class RefusedVideoStore extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // An .avi file, 5000 ms long, which is above the minimum, so only its format can
            // refuse it.
            cursor.addRow(new Object[]{otherFormat, 3, 5000L});
            // 600 ms against the 1 s minimum the test sets, with an accepted (upper-case .MP4)
            // name, so only its length can refuse it.
            cursor.addRow(new Object[]{blink, 4, 600L});
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // Stopped in tearDown, where the network mock and debug flags are also switched off.
        server = new MerchantApiServer().start().useAsAppMockServer();
        // Logged out again in tearDown.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        // The files are empty. The refusal test shows that the extension is part of what the
        // picker checks.
        shortVideo = folder.newFile("short.mp4").getAbsolutePath();
        longVideo = folder.newFile("long.mp4").getAbsolutePath();
        // Registered before any picker is built; a test that needs other rows must register its
        // own provider before launching.
        Robolectric.setupContentProvider(VideoStore.class, MediaStore.AUTHORITY);
        // Granted on the shadow application up front, so the picker finds both storage permissions
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        VideoChooser.minDuration = minDuration;
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    /**
     * Creates a holder of view type 0, binds it to the position and clicks its thumbnail. This
     * needs no layout pass, but it assumes every cell uses that view type and has this thumbnail
     * id.
     */
    private static void tapVideo(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.ugc_select_video_thumbnail_image).performClick();
    }

    @Test
    public void routesByLengthAndHandsTheAddedVideoBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectVideoActivity.class);
        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.ugc_select_video_layout);
        // The adapter is set, or filled, only after setup returns, so the test waits until both
        // rows are present before tapping.
        AppStart.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);

        // Position 1 is longVideo (25000 ms), which the picker sends to the editor.
        tapVideo(grid, 1);
        // Each call takes the next started activity off the shadow's queue, so the two checks
        // below see the launches in the order of the taps.
        ShadowActivity.IntentForResult edit = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("jla://editvideo", edit.intent.getDataString());
        assertEquals(longVideo, edit.intent.getStringExtra("videoPath"));

        tapVideo(grid, 0);
        ShadowActivity.IntentForResult add = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("jla://addshopshortvideo", add.intent.getDataString());
        assertEquals(shortVideo, add.intent.getStringExtra("videoPath"));

        UploadVideoData video = new UploadVideoData();
        video.videoPath = shortVideo;
        // The shadow matches add.intent to the request code it was started with and delivers this
        // result to the picker's onActivityResult.
        shadowOf(picker).receiveResult(add.intent, Activity.RESULT_OK,
                new Intent().putExtra("UploadShopShortVideoItem", video));
        // The picker finishes with the same result code and passes the parcel back unchanged under
        // the same extra key.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        UploadVideoData back = shadowOf(picker).getResultIntent().getParcelableExtra("UploadShopShortVideoItem");
        assertEquals(shortVideo, back.videoPath);
    }

    @Test
    public void refusesAVideoOfAnotherFormatAndOneUnderTheShortestLength() throws Exception {
        // Created here rather than in setUp because only this test's provider reads them.
        otherFormat = folder.newFile("clip.avi").getAbsolutePath();
        blink = folder.newFile("blink.MP4").getAbsolutePath();
        // Lowered before the picker is built, so the 600 ms row falls under it however early the
        // picker reads the value.
        VideoChooser.minDuration = 1;
        // Replaces the VideoStore registered in setUp; it must come before buildActivity, or the
        // picker would list the two accepted videos.
        Robolectric.setupContentProvider(RefusedVideoStore.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectVideoActivity.class);
        SelectVideoActivity picker = Robolectric.buildActivity(SelectVideoActivity.class, intent).setup().get();
        final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.ugc_select_video_layout);
        AppStart.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);

        // Position 0 is clip.avi, which should be refused for its format.
        tapVideo(grid, 0);
        assertEquals("不支持此格式视频", ShadowToast.getTextOfLatestToast());
        // Null means the refusal started no activity at all.
        assertNull(shadowOf(picker).getNextStartedActivityForResult());

        // an upper-case extension is a taken format; 0.6 s is under the shortest length, 1 s
        tapVideo(grid, 1);
        // The expected text is built with VideoChooser.formatDuration, so the check holds however
        // that method formats one second.
        assertEquals("只能上传" + VideoChooser.formatDuration(1) + "以上的视频",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
    }
}
