/*
 * Opens the add-short-video page by a deep-link intent whose videoPath extra points to a temporary
 * file. The file's bytes are not a real video, so Robolectric's metadata retriever and media
 * player shadows are primed with its size and duration first. The test checks the preview's load
 * state, hands the player a surface texture by hand so playback begins, then presses the title
 * bar's next item and checks the page closes and playback stops.
 */
package com.dianping.imagemanager;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.dianping.dppos.R;
import com.dianping.video.shopshortvideo.ui.AddShopShortVideoActivity;
import com.dianping.videoview.widget.video.DPVideoPlayer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video with its cover, inline: the add-video page shows the picked clip in its
 * preview, which plays the local file at once, looping, and stops it when the page hands the
 * video back.
 */
@RunWith(RobolectricTestRunner.class)
public class DPNetworkVideoViewTest {

    /**
     * Holds the clip file and deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
    }

    @After
    public void tearDown() {
        // Metadata registered on the shadow retriever is static, so it is cleared to keep it from
        // reaching later tests.
        ShadowMediaMetadataRetriever.reset();
    }

    @Test
    public void thePickedClipPlaysInThePreviewUntilItIsHandedBack() throws Exception {
        File file = folder.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 1024 zero bytes: only the path matters, since the shadows supply all metadata keyed
            // by it.
            out.write(new byte[1024]);
        }
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // Duration 5000 ms with no preparation delay, which is what getDuration must report later.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://addshopshortvideo")).putExtra("videoPath", path);
        // setup drives the page through create, start and resume before the preview is inspected.
        AddShopShortVideoActivity page = Robolectric.buildActivity(AddShopShortVideoActivity.class, intent).setup().get();

        DPNetworkVideoView preview = (DPNetworkVideoView) page.findViewById(R.id.preview_video_view);
        // The preview reports PLAYING as soon as the page is set up, before any surface exists.
        assertEquals(DPNetworkVideoView.LoadState.PLAYING, preview.loadState);
        DPVideoPlayer player = preview.videoPlayer;
        assertEquals(View.VISIBLE, player.getVisibility());
        // the player opens the file once its texture is there, and plays it
        TextureView.SurfaceTextureListener textureListener = ReflectionHelpers.getField(player, "mSurfaceTextureListener");
        // Robolectric creates no real surface, so the player's private texture listener is fetched
        // and called directly.
        textureListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // Runs the prepare and start work posted to the main thread, so isPlaying can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertEquals(5000, player.getDuration());

        page.getTitleBar().findRightViewItemByTag("next").performClick();

        assertTrue(page.isFinishing());
        assertFalse(player.isPlaying());
        // Handing the video back stops the player and returns the preview to WAIT_FOR_PLAY.
        assertEquals(DPNetworkVideoView.LoadState.WAIT_FOR_PLAY, preview.loadState);
    }
}
