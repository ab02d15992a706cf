/*
 * Exercises the image downloader directly with NetworkImageRequest against a local test server,
 * without the module's init. Instead, setUp initialises ImageConfig with the application after
 * saving the config's and environment's fields. tearDown stops the server, clears the disk cache
 * and restores those fields. Each test submits a request with a Heard listener and calls await,
 * which keeps running the main looper until a callback marks the request done. Success is checked
 * by decoded size, a single server hit and a disk-cache entry. A missing file is checked by its
 * shifted failure code and the absence of a cache entry.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.base.ImageConfig;
import com.dianping.imagemanager.image.cache.ImageDiskCache;
import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/**
 * An image asked for through the image downloader (as the video view and the picasso image module
 * ask) is fetched from the image server (the loopback stand-in), decoded and handed to the
 * listener; a missing image reaches the listener as a failure and leaves nothing in the disk cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

    private MerchantApiServer server;
    private Application app;
    /**
     * Fields that ImageConfig.init and the downloader may touch, written back in tearDown so later
     * tests see them as they were.
     */
    private Context savedConfigContext;
    private boolean savedConfigInitialized;
    private Context savedContext;
    private ContentResolver savedResolver;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        savedConfigContext = ImageConfig.getInstance().context;
        savedConfigInitialized = ImageConfig.getInstance().initialized;
        savedContext = IMBaseEnvironment.getInstance().applicationContext;
        savedResolver = IMBaseEnvironment.getInstance().contentResolver;
        AppStart.settle();
        server = new MerchantApiServer().start();
        ImageConfig.getInstance().init(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // Empties the disk cache so each test starts without entries left by another, which the
        // cache-entry checks depend on.
        ImageDiskCache.clear();
        ImageConfig.getInstance().context = savedConfigContext;
        ImageConfig.getInstance().initialized = savedConfigInitialized;
        IMBaseEnvironment.getInstance().applicationContext = savedContext;
        IMBaseEnvironment.getInstance().contentResolver = savedResolver;
    }

    @Test
    public void aServedImageArrivesDecodedAtTheListener() throws Exception {
        server.<FileAnswers>answers(FileAnswers.class).put("/pic/loader.png", png(Color.BLUE, 12, 10));
        NetworkImageRequest request = new NetworkImageRequest.Builder(server.baseUrl() + "/pic/loader.png").build();

        Heard heard = new Heard();
        // true only means the request was accepted; its outcome comes through the listener.
        assertTrue(ImageDownloader.getInstance().submit(request, heard));
        await(heard);

        assertTrue(heard.started);
        assertNotNull("failed with " + (heard.result == null ? null : heard.result.getCode()), heard.bitmap);
        assertEquals(12, heard.bitmap.getWidth());
        assertEquals(10, heard.bitmap.getHeight());
        // One hit, plus a file found under the request's cache bucket and hashed key, shows the
        // fetched bytes were stored in the disk cache.
        assertEquals(1, server.hits("/pic/loader.png"));
        assertNotNull(ImageDiskCache.getFile(request.getCacheBucket(), request.getHashedKey()));
    }

    @Test
    public void aRequestForTheHttpClientEngineIsDownloadedAndDecodedToo() throws Exception {
        server.<FileAnswers>answers(FileAnswers.class).put("/pic/okhttp.png", png(Color.GREEN, 6, 4));
        NetworkImageRequest request = new NetworkImageRequest.Builder(server.baseUrl() + "/pic/okhttp.png").build();
        // Retries are allowed, yet one hit is still expected, because the first attempt should
        // succeed.
        request.setMaxRetries(2);

        Heard heard = new Heard();
        assertTrue(ImageDownloader.getInstance().submit(request, heard));
        await(heard);

        assertNotNull("failed with " + (heard.result == null ? null : heard.result.getCode()), heard.bitmap);
        assertEquals(6, heard.bitmap.getWidth());
        assertEquals(4, heard.bitmap.getHeight());
        assertEquals(1, server.hits("/pic/okhttp.png"));
    }

    @Test
    public void aMissingImageFailsAndIsNotCached() throws Exception {
        NetworkImageRequest request = new NetworkImageRequest.Builder(server.baseUrl() + "/pic/none.png").build();

        Heard heard = new Heard();
        assertTrue(ImageDownloader.getInstance().submit(request, heard));
        await(heard);

        assertNull(heard.bitmap);
        assertNotNull(heard.result);
        // the download engine gives -10003 for a refused request; the loader moves it by 40000
        assertEquals(-10003 - 40000, heard.result.getCode());
        // A failed download must leave nothing under the request's cache key.
        assertNull(ImageDiskCache.getFile(request.getCacheBucket(), request.getHashedKey()));
    }

    private static byte[] png(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Polls for at most 10 seconds of wall time. Each round runs whatever is queued on the main
     * looper, so callbacks posted there are delivered, then sleeps 10 ms. A request that never
     * answers fails with a message instead of hanging.
     */
    private static void await(Heard heard) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!heard.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer from the image downloader", heard.done);
    }

    /**
     * Records what the downloader reports: success, failure and cancel all set done, so await ends
     * on any outcome; only success sets bitmap, and progress is ignored.
     */
    private static class Heard implements DownloadListener2 {
        boolean started;
        boolean done;
        Bitmap bitmap;
        ImageResult result;

        @Override
        public void onDownloadStarted(BaseImageRequest request) {
            started = true;
        }

        @Override
        public void onDownloadProgress(BaseImageRequest request, int loaded, int total) {
        }

        @Override
        public void onDownloadSucceed(BaseImageRequest request, ImageResult result) {
            this.result = result;
            bitmap = result.getBitmap();
            done = true;
        }

        @Override
        public void onDownloadFailed(BaseImageRequest request, ImageResult result) {
            this.result = result;
            done = true;
        }

        @Override
        public void onDownloadCanceled(BaseImageRequest request) {
            done = true;
        }
    }
}
