/*
 * Opens the add-video page with a VIEW intent that carries the path of a 2048-byte temporary file,
 * whose width, height and length are registered with the metadata retriever shadow. The test then
 * presses the title bar's "next" item and checks what the page hands back, or that it stays open.
 * open() does the file writing, metadata setup and launch in that order. The size-limit test
 * changes VideoChooser's static compress flag and size limit before calling it. tearDown resets
 * the shared metadata, flag and limit.
 */
package com.dianping.video.shopshortvideo.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.EditText;

import com.dianping.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The add-video page (jla://addshopshortvideo with videoPath, from the video picker and the
 * editor): it reads the video's size and length and hands the video back with its description.
 */
@RunWith(RobolectricTestRunner.class)
public class AddShopShortVideoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // Stopped in tearDown together with the network mock and debug flags.
        server = new MerchantApiServer().start().useAsAppMockServer();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
        // The shadow's metadata is static and keyed by path, so it is cleared to keep one test's
        // entries from answering another's.
        ShadowMediaMetadataRetriever.reset();
        VideoChooser.compress = true;
        // Set back to 50 × 1024 × 1024 = 52,428,800 bytes after the size-limit test lowers it.
        VideoChooser.maxFileSize = 50 * 1024 * 1024;
    }

    private AddShopShortVideoActivity open() throws Exception {
        // The name is the same on every call; that works because the folder is new for each test,
        // but a second open() in one test would throw, since newFile refuses an existing file.
        File file = folder.newFile("shop.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 zero bytes; the file's length is what the page reports as the size.
            out.write(new byte[2048]);
        }
        String path = file.getAbsolutePath();
        // The metadata is looked up by this exact absolute path, which must match the videoPath
        // extra.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // 8000 ms, which the page hands back as 8.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://addshopshortvideo"));
        intent.putExtra("videoPath", path);
        return Robolectric.buildActivity(AddShopShortVideoActivity.class, intent).setup().get();
    }

    @Test
    public void handsTheVideoBackWithItsDescription() throws Exception {
        AddShopShortVideoActivity page = open();
        ((EditText) page.findViewById(R.id.video_comment_input)).setText("新店开业");
        page.getTitleBar().findRightViewItemByTag("next").performClick();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        UploadVideoData video = shadowOf(page).getResultIntent().getParcelableExtra("UploadShopShortVideoItem");
        assertEquals("新店开业", video.desc);
        // 2048 is exactly the bytes written in open().
        assertEquals(2048, video.size);
        assertEquals(8, video.duration);
        // 1280 / 720 = 1.777…, which is 0.0022 away from 1.78, so this passes only if the page
        // hands back the ratio rounded to two places.
        assertEquals(1.78, video.rate, 0.001);
    }

    @Test
    public void uncompressedVideoOverTheSizeLimitStays() throws Exception {
        VideoChooser.compress = false;
        // 1024 bytes, half the 2048-byte file, with compression off so the file is checked as it
        // is.
        VideoChooser.maxFileSize = 1024;
        AddShopShortVideoActivity page = open();
        page.getTitleBar().findRightViewItemByTag("next").performClick();

        // The page stays open and shows the limit in whole megabytes: 1024 / (1024 × 1024) is
        // under one, so the text reads 0M.
        assertFalse(page.isFinishing());
        assertEquals("只能上传0M以下的视频", ShadowToast.getTextOfLatestToast());
    }
}
