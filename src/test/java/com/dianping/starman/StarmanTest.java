/*
 * Runs one real download through Starman against a local MerchantApiServer that serves a byte
 * array at a fixed path. setUp settles the app start, starts the server and initialises Starman
 * with the application, in that order, and tearDown stops the server. The task is submitted with
 * caching off and a listener that writes one word into an AtomicReference. The test thread then
 * pumps the main looper until that word appears or ten seconds pass. Finally it checks the file's
 * bytes and that the server saw exactly one request.
 */
package com.dianping.starman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.starman.listener.DownloadListener2;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The download engine fetches a file from the CDN (the loopback stand-in) into the given folder
 * and reports the result to the task's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class StarmanTest {

    private MerchantApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start();
        Starman.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSubmittedTaskDownloadsTheFileAndReportsSuccess() throws Exception {
        byte[] content = "starman-file-bytes".getBytes("UTF-8");
        // The path registered here must match the path in the download URL below.
        server.<FileAnswers>answers(FileAnswers.class).put("/starman/a.bin", content);
        File dir = new File(app.getCacheDir(), "starman-test");
        final AtomicReference<String> result = new AtomicReference<>();

        DownloadTask task = new DownloadTask.DownloadBuilder(server.baseUrl() + "/starman/a.bin",
                dir.getPath(), "a.bin").setUseCache(false).build();
        task.submit(new DownloadListener2() {
            @Override public void onStart(DownloadTask t) { }
            @Override public void onProgress(DownloadTask t, long downloaded, long total) { }
            @Override public void onSuccess(DownloadTask t) { result.set("success"); }
            // The failure branch records the task's result code, so a failing assertion shows why.
            @Override public void onFailure(DownloadTask t) { result.set("failure " + t.getResultCode()); }
            @Override public void onCancel(DownloadTask t) { result.set("cancel"); }
        });

        // The loop idles the main looper, where posted listener callbacks can run, and sleeps 20
        // ms between passes. On timeout the result stays null and the assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("success", result.get());
        File file = new File(dir, "a.bin");
        assertTrue(file.isFile());
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertEquals(1, server.hits("/starman/a.bin"));
    }
}
