/*
 * Runs MLiveInit twice against the local merchant API server serving a one-entry zip at PATH. It
 * checks the outcome through the file system and the server's hit count. The first run must delete
 * a stale zip, write the package and unpack its entry; the second must leave the package and fetch
 * nothing. The work happens off the test thread, so the test polls for the package file. setUp
 * saves MegaCore.appContext and tearDown puts it back, along with switching off the network mock
 * and debug mode.
 */
package com.dianping.live.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dianping.init.secondary.MLiveInit;
import com.dianping.mega.core.MegaCore;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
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
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The live start-up task fetches the live SDK package from the CDN (the loopback stand-in) into
 * the app's MLive folder and unpacks it there, once.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePackageLoaderTest {

    /**
     * The package's download path; the server answers it and counts hits on it.
     */
    private static final String PATH = "/v1/bucket/litelive-7.1.8771-4.zip";

    private MerchantApiServer server;
    private Application app;
    /**
     * Saved before the start-up tasks run, and restored in tearDown.
     */
    private Context savedMegaContext;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        savedMegaContext = MegaCore.appContext;
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        // Switches the network mock interceptor off and leaves debug mode, so later tests start
        // without them.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        MegaCore.appContext = savedMegaContext;
    }

    @Test
    public void theTaskDownloadsAndUnpacksTheLivePackageOnce() throws Exception {
        server.<FileAnswers>answers(FileAnswers.class).put(PATH, zip("libliteavsdk.so", "so-bytes"));
        // An older package left in the download folder, which the task must delete.
        File stale = new File(LivePackageLoader.getDownloadDir(app), "litelive-old.zip");
        stale.getParentFile().mkdirs();
        new FileOutputStream(stale).close();

        new MLiveInit().init(app);
        File pkg = new File(LivePackageLoader.getPackagePath(app));
        // The package is written off the test thread, so the test waits for the file.
        awaitFile(pkg);

        assertFalse(stale.exists());
        assertTrue(new File(LivePackageLoader.getDownloadDir(app), "libliteavsdk.so").isFile());
        // One download for one run.
        assertEquals(1, server.hits(PATH));

        new MLiveInit().init(app);
        // A second run has no completion to wait for. 200 ms gives any extra download time to show
        // in the hit count.
        Thread.sleep(200);
        assertTrue(pkg.isFile());
        assertEquals(1, server.hits(PATH));
    }

    private static void awaitFile(File file) throws InterruptedException {
        // Polls every 20 ms for up to 10000 ms, then asserts, so a timeout fails with the missing
        // path in its message.
        long end = System.currentTimeMillis() + 10000;
        while (!file.isFile() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("no package at " + file, file.isFile());
    }

    private static byte[] zip(String name, String content) throws Exception {
        // Builds a one-entry zip in memory, the entry holding the content as UTF-8 bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes("UTF-8"));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
