/*
 * Checks that image loads through the downloader are reported to the app's "monitor" service. A
 * served PNG leaves a pic.down.starman record with code 202 and its byte count. A missing one
 * leaves a pic.load.error record with -50003 and its url, plus a download record with -10003.
 * setUp saves the module's shared state as the GIF playback test does, starts a local server and
 * suspends the monitor so records stay readable through pendingRecords. tearDown lifts the
 * suspension and restores everything. Each test runs the init, downloads through a listener that
 * ignores every callback, and waits on the monitor's records.
 */
package com.dianping.imagemanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.dataservice.http.NetworkInfoHelper;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadListener2;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.ImageResult;
import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.base.IMMonitorService;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.init.ImageManagerInit;
import com.dianping.monitor.impl.BaseMonitorService;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Image-load monitoring: the start-up task hands the image module a reporter that passes
 * each load's report to the app's "monitor" service, so a picture downloaded through the image
 * downloader (as the Picasso pages' preDownload asks) is recorded there with its result code and
 * size, and a failed one as a load error with its code and url.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadMonitorTest {

    private MerchantApiServer server;
    private MerApplication app;
    private IMBaseEnvironment environment;
    private Context savedContext;
    private ContentResolver savedResolver;
    private NetworkInfoHelper savedNetworkInfo;
    private IMMonitorService savedMonitor;
    private MApiService savedUploadMapi;
    private MApiService savedMapi;
    private int savedDenominator;
    private int savedWidth;
    private int savedHeight;
    /**
     * The app's monitor service, fetched in setUp; records() reads its pending lines.
     */
    private BaseMonitorService monitor;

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
        environment.applicationContext = null;
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        monitor = (BaseMonitorService) DPApplication.instance().getService("monitor");
        // records wait here instead of leaving for the report server in the middle of the test
        monitor.setSuspending(true);
    }

    @After
    public void tearDown() {
        // Turned off again because the monitor is the app's shared service and outlives this test.
        monitor.setSuspending(false);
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
    public void aDownloadIsReportedToTheAppsMonitorWithItsSize() throws Exception {
        byte[] png = png();
        server.<FileAnswers>answers(FileAnswers.class).put("/pic/monitored.png", png);
        new ImageManagerInit().asyncInit(app);

        download(server.baseUrl() + "/pic/monitored.png");
        // The outcome is read from the monitor, not the listener; this wait ends once at least one
        // matching record is pending.
        AppStart.idleUntil(() -> !records("pic.down.starman").isEmpty());

        // Columns as split by records(): 4 holds the command, 5 the result code, 9 the size in
        // bytes and, in error records, 13 the url.
        String[] record = records("pic.down.starman").get(0);
        // 202: fetched from the server, not found in the download cache
        assertEquals("202", record[5]);
        assertEquals(String.valueOf(png.length), record[9]);
        // The one download should leave exactly one record whose command starts with
        // starman.exec2finish.
        assertEquals(1, records("starman.exec2finish.").size());
    }

    @Test
    public void aFailedDownloadIsReportedWithTheDownloadsErrorCode() throws Exception {
        new ImageManagerInit().asyncInit(app);

        String url = server.baseUrl() + "/pic/gone.png";
        download(url);
        // No file is registered for this path, so the request fails and an error record is
        // expected.
        AppStart.idleUntil(() -> !records("pic.load.error").isEmpty());

        String[] record = records("pic.load.error").get(0);
        // the download engine's -10003 for a refused request, moved by 40000 by the loader
        assertEquals("-50003", record[5]);
        assertEquals(url, record[13]);
        // The download record keeps the engine's own code; only the load error carries the shifted
        // one: -10003 - 40000 = -50003.
        assertEquals("-10003", records("pic.down.starman").get(0)[5]);
    }

    /** Asks the image downloader for a picture the way the Picasso pages' preDownload does. */
    private static void download(String url) {
        // A non-null request shows the downloader accepted it; the listener ignores every callback
        // because the tests check monitor records instead.
        assertNotNull(ImageDownloader.getInstance().createRequest(url, -1, new DownloadListener2() {
            @Override
            public void onDownloadStarted(BaseImageRequest request) {
            }

            @Override
            public void onDownloadProgress(BaseImageRequest request, int loaded, int total) {
            }

            @Override
            public void onDownloadSucceed(BaseImageRequest request, ImageResult result) {
            }

            @Override
            public void onDownloadFailed(BaseImageRequest request, ImageResult result) {
            }

            @Override
            public void onDownloadCanceled(BaseImageRequest request) {
            }
        }));
    }

    /** The monitor's waiting records whose command starts with the prefix, split in columns. */
    private List<String[]> records(String prefix) {
        List<String[]> found = new ArrayList<String[]>();
        for (String line : monitor.pendingRecords()) {
            // A limit of -1 keeps trailing empty columns, so records ending in empty fields keep
            // their full column count and the fixed indexes above still line up.
            String[] columns = line.split("\t", -1);
            if (columns[4].startsWith(prefix)) {
                found.add(columns);
            }
        }
        return found;
    }

    /**
     * An 8 x 8 red PNG; only its byte length matters, compared with the size column.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
