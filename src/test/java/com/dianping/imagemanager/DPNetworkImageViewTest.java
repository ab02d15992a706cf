/*
 * Runs the image module's start-up task under Robolectric, then loads images through a
 * DPNetworkImageView whose requests are answered by a local MerchantApiServer. setUp saves every
 * shared singleton and static setting the tests can disturb, clears the application context and
 * starts the server; tearDown stops the server and puts each saved value back. Each test registers
 * a Heard listener, asks for an image, and blocks in await until the listener reports success or
 * failure. It then checks the drawable shown, the server's hit count, the disk cache or the size
 * report logged.
 */
package com.dianping.imagemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.dianping.base.app.MerApplication;
import com.dianping.cache.DPCache;
import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.imagemanager.base.IMMonitorService;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.ImageLoadListener;
import com.dianping.imagemanager.utils.ImageManagerEnvironment;
import com.dianping.init.ImageManagerInit;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start-up task sets up the image module; an image view then shows an image from the image
 * server (the loopback stand-in) and keeps it in the disk cache.
 */
@RunWith(RobolectricTestRunner.class)
public class DPNetworkImageViewTest {

    /**
     * The first test serves the path part of this URL and expects the disk cache to be keyed by
     * the whole URL.
     */
    private static final String URL = "https://img.example/pic/shop.png";

    /**
     * Started fresh for every test and stopped in tearDown, so answers and hit counts never carry
     * over between tests.
     */
    private MerchantApiServer server;
    private MerApplication app;
    private IMBaseEnvironment environment;
    /**
     * The saved fields copy global environment state before the start-up task writes to it, so
     * tearDown can restore it and no test leaks settings into another.
     */
    private Context savedContext;
    private ContentResolver savedResolver;
    private NetworkInfoHelper savedNetworkInfo;
    private IMMonitorService savedMonitor;
    private MApiService savedUploadMapi;
    private MApiService savedMapi;
    private int savedDenominator;
    private int savedWidth;
    private int savedHeight;

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        environment = IMBaseEnvironment.getInstance();
        savedContext = environment.applicationContext;
        savedResolver = environment.contentResolver;
        savedNetworkInfo = environment.networkInfoHelper;
        savedMonitor = environment.monitorService;
        savedUploadMapi = IMUploadEnvironment.getInstance().getMApiService();
        savedMapi = ImageManagerEnvironment.mapiService;
        savedDenominator = ImageManagerEnvironment.lruSizeDenominator;
        savedWidth = ImageManagerEnvironment.defaultImageWidth;
        savedHeight = ImageManagerEnvironment.defaultImageHeight;
        // Cleared so that the first test's assertSame proves asyncInit set the context, rather
        // than passing on a value left by an earlier run.
        environment.applicationContext = null;
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // Turns mock interception and network debug mode off before the server stops.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        environment.applicationContext = savedContext;
        environment.contentResolver = savedResolver;
        environment.networkInfoHelper = savedNetworkInfo;
        environment.monitorService = savedMonitor;
        IMUploadEnvironment.getInstance().setMApiService(savedUploadMapi);
        ImageManagerEnvironment.mapiService = savedMapi;
        ImageManagerEnvironment.lruSizeDenominator = savedDenominator;
        ImageManagerEnvironment.defaultImageWidth = savedWidth;
        ImageManagerEnvironment.defaultImageHeight = savedHeight;
    }

    @Test
    public void theStartUpTaskLetsAViewLoadAServedImageIntoTheDiskCache() throws Exception {
        byte[] png = png(Color.RED);
        server.<FileAnswers>answers(FileAnswers.class).put("/pic/shop.png", png);
        // asyncInit is called straight on the test thread, and the assertions right after it
        // expect the environment to be filled in by the time it returns.
        new ImageManagerInit().asyncInit(app);
        assertSame(app, environment.applicationContext);
        assertNotNull(environment.monitorService);

        Heard heard = new Heard();
        DPNetworkImageView view = new DPNetworkImageView(app);
        view.setOnLoadChangeListener(heard);
        // The view is never attached to a window in these tests, so the require-before-attach flag
        // is set before the image is requested.
        view.setRequireBeforeAttach(true).setImage(URL);
        await(heard);

        assertNotNull(heard.bitmap);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertSame(heard.bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        // Exactly one hit shows the bytes came from a single network fetch.
        assertEquals(1, server.hits("/pic/shop.png"));
        // The cached entry must equal the served PNG byte for byte, stored under the full URL in
        // the NetworkImage channel with the half-month validity.
        assertArrayEquals(png, DPCache.getInstance().getBytes(URL, "NetworkImage",
                DPImageView.CacheType.HALF_MONTH.getValidtime(), false));
    }

    @Test
    public void aMissingImageShowsTheFailedPlaceholderAndIsNotCached() throws Exception {
        new ImageManagerInit().asyncInit(app);
        ColorDrawable failed = new ColorDrawable(Color.GRAY);

        Heard heard = new Heard();
        DPNetworkImageView view = new DPNetworkImageView(app);
        view.setPlaceholder(DPImageView.PLACEHOLDER_FAILED, failed);
        view.setOnLoadChangeListener(heard);
        // No answer is registered for this path, so the request fails and the failed placeholder
        // is shown.
        view.setRequireBeforeAttach(true).setImage("https://img.example/pic/none.png");
        await(heard);

        assertTrue(heard.failed);
        assertSame(failed, view.getDrawable());
        // Null means the failed load wrote nothing under that key.
        assertNull(DPCache.getInstance().getBytes("https://img.example/pic/none.png", "NetworkImage",
                DPImageView.CacheType.HALF_MONTH.getValidtime(), false));
    }

    @Test
    public void aPhotoOnTheDeviceIsReadFromItsFile() throws Exception {
        // The image is written to app storage and requested by its absolute path, not a URL, so
        // the server plays no part.
        File photo = new File(app.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png(Color.GREEN));
        }
        new ImageManagerInit().asyncInit(app);

        Heard heard = new Heard();
        DPNetworkImageView view = new DPNetworkImageView(app);
        view.setOnLoadChangeListener(heard);
        view.setRequireBeforeAttach(true).setImage(photo.getAbsolutePath());
        await(heard);

        assertNotNull(heard.bitmap);
        // 8 is the width every png helper image has.
        assertEquals(8, heard.bitmap.getWidth());
    }

    @Test
    public void anImageFarLargerThanItsViewIsReportedWithTheViewsSize() throws Exception {
        server.<FileAnswers>answers(FileAnswers.class).put("/pic/big.png", png(Color.BLUE));
        new ImageManagerInit().asyncInit(app);

        Heard heard = new Heard();
        DPNetworkImageView view = new DPNetworkImageView(app);
        // Lays the view out as 2 x 3 pixels before loading, so the loader has a view size to
        // compare against.
        view.layout(0, 0, 2, 3);
        view.setOnLoadChangeListener(heard);
        view.setRequireBeforeAttach(true).setImage("https://img.example/pic/big.png");
        await(heard);

        // 8 x 8 pixels for a 2 x 3 view: over four times its area
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag("PhotoDetetive");
        // Exactly one report must be logged for this single oversized load.
        assertEquals(1, reports.size());
        JSONObject report = new JSONObject(reports.get(0).msg);
        assertEquals(2, report.getInt("viewWidth"));
        assertEquals(3, report.getInt("viewHeight"));
    }

    /**
     * Builds an 8 x 8 image filled with one colour and returns its PNG encoding; PNG is lossless,
     * so the quality value has no effect.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Pumps the main looper every 10 ms for up to 10 seconds, because the load finishes on other
     * threads and its callbacks only run once posted main-thread work is executed; it fails if
     * neither callback arrives.
     */
    private static void await(Heard heard) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!heard.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer from the image view", heard.done);
    }

    /**
     * Records the listener callbacks; done is set by both success and failure, while the start
     * callback is ignored.
     */
    private static class Heard implements ImageLoadListener {
        boolean done;
        boolean failed;
        Bitmap bitmap;

        @Override
        public void onImageLoadStart() {
        }

        @Override
        public void onImageLoadSuccess(Bitmap bitmap) {
            this.bitmap = bitmap;
            done = true;
        }

        @Override
        public void onImageLoadFailed() {
            failed = true;
            done = true;
        }
    }
}
