package com.dianping.dataservice.image.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.dianping.imagemanager.image.cache.ImageDiskCache;
import com.dianping.merchant.main.activity.app.ShareToActivity;
import com.dianping.merchant.share.WXShareFriend;
import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/**
 * The app's "image" service as the share sheet's WeChat targets use it: the share picture's
 * thumbnail is fetched, through the image manager's loader, from the picture server (the loopback
 * stand-in) and cut to a square; asked again, it comes from the loader's disk cache; a picture the
 * server lacks leaves the app's logo.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageServiceTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
        ImageDiskCache.clear();
    }

    @Test
    public void theShareThumbnailComesThroughTheImageService() throws Exception {
        server.<FileAnswers>answers(FileAnswers.class).put("/pic/shop.png", png(200, 100));
        ShareToActivity sheet = Robolectric.buildActivity(ShareToActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shareto"))).setup().get();

        Bitmap thumb = WXShareFriend.getThumbnail(sheet, server.baseUrl() + "/pic/shop.png");
        // 200x100 cut around its centre to at most 110x110, then to a square
        assertEquals(100, thumb.getWidth());
        assertEquals(100, thumb.getHeight());
        assertEquals(1, server.hits("/pic/shop.png"));

        // the first thumbnail's picture was recycled by the cut; the second is a new one from the disk cache
        Bitmap again = WXShareFriend.getThumbnail(sheet, server.baseUrl() + "/pic/shop.png");
        assertEquals(100, again.getWidth());
        assertEquals(1, server.hits("/pic/shop.png"));

        Bitmap logo = WXShareFriend.getThumbnail(sheet, server.baseUrl() + "/pic/none.png");
        assertNotNull(logo);
        assertEquals(1, server.hits("/pic/none.png"));
    }

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
