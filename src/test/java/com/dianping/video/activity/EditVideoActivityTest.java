package com.dianping.video.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import com.dianping.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.video.shopshortvideo.ui.AddShopShortVideoActivity;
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
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video editor the video picker opens for a video longer than allowed (jla://editvideo with
 * videoPath): it shows the allowed length, cuts the chosen stretch into a new file and hands that
 * to the add-video page (jla://addshopshortvideo).
 */
@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // The editor runs for a signed-in account with this edper, which tearDown logs out.
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
        // Both shadows keep what was registered in static state that outlives the test, so they
        // are reset here.
        ShadowMediaExtractor.reset();
        ShadowMediaMetadataRetriever.reset();
    }

    @Test
    public void cutsTheStretchAndOpensTheAddVideoPage() throws Exception {
        // The file itself stays empty; its duration and track come from the shadows, which are
        // keyed by this path.
        String path = folder.newFile("long.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        // The cast wraps above 127, so the samples cycle through 0..127 and then -128..-1; for
        // example i = 200 gives -56. This makes 4096 bytes of track data for the cut to copy.
        byte[] samples = new byte[4096];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) i;
        }
        // DataSource.toDataSource(path) builds the same key an extractor gets from
        // setDataSource(path), which lets the editor's extractor find this track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), samples);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://editvideo"));
        intent.putExtra("videoPath", path);
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(EditVideoActivity.class.getName(), screen.activityInfo.name);
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        // 20 s is over the 10 s allowed: the banner tells the limit
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ugc_edit_video_tip_banner).getVisibility());

        // The title bar item tagged "next" performs the cut and starts the add-video page.
        editor.getTitleBar().findRightViewItemByTag("next").performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals("jla://addshopshortvideo", next.getDataString());
        File clip = new File(next.getStringExtra("videoPath"));
        // A non-empty file at the handed-over path shows the cut actually wrote the track's
        // samples.
        assertTrue(clip.length() > 0);
        ResolveInfo addPage = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        assertEquals(AddShopShortVideoActivity.class.getName(), addPage.activityInfo.name);
    }
}
