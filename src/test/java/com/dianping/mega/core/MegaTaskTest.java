/*
 * Each test builds a one-file zip in memory, publishes it on a local server and runs a package
 * task against it with an MD5 checksum and unzipping turned on. The test then pumps the main
 * looper until the listener reports its first terminal event. `run` turns that event into a
 * string, so each test can assert the outcome in one comparison: the status message on completion,
 * the status code on error.
 */
package com.dianping.mega.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.mega.listener.DownloadListener2;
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
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A package task downloads a zip from the CDN (the loopback stand-in), checks its MD5 and unzips
 * its one file, reporting to the task's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class MegaTaskTest {

    private MerchantApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // App start is settled first; the server is started and `Mega.init` is called only after
        // that, so each test starts from this order.
        AppStart.settle();
        server = new MerchantApiServer().start();
        Mega.init(app);
    }

    @After
    public void tearDown() {
        // Each test starts its own server in `setUp`, so this is where that server is stopped.
        server.stop();
    }

    /**
     * Builds a zip holding a single entry named `name`. `close()` must come before
     * `toByteArray()`, because closing writes the archive's trailing directory; without it the
     * returned bytes are not a complete zip.
     */
    private static byte[] zipOf(String name, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Serves `zip` at `path`, downloads it into a cache subdirectory named `dirName`, and returns
     * "complete <message>", "error <code>" or "cancel". It returns null if no terminal callback
     * arrives within 10 seconds.
     */
    private String run(String path, byte[] zip, String checksum, String dirName) throws Exception {
        server.<FileAnswers>answers(FileAnswers.class).put(path, zip);
        File dir = new File(app.getCacheDir(), dirName);
        final AtomicReference<String> result = new AtomicReference<>();
        MegaTask task = new MegaTask.Builder(server.baseUrl() + path, "pkg.zip")
                .setDir(dir.getPath()).setChecksum(checksum).setUnzip().setReady(true).build();
        task.start(new DownloadListener2() {
            @Override public void onStart(MegaTask t) { }
            @Override public void onProgress(MegaTask t, long curr, long total) { }
            // `compareAndSet(null, …)` keeps only the first terminal callback, so a later event
            // cannot overwrite the outcome.
            @Override public void onComplete(MegaTask t) { result.compareAndSet(null, "complete " + t.getStatusMessage()); }
            @Override public void onError(MegaTask t) { result.compareAndSet(null, "error " + t.getStatusCode()); }
            @Override public void onCancel(MegaTask t) { result.compareAndSet(null, "cancel"); }
            @Override public void onPause(MegaTask t) { }
        });
        long end = System.currentTimeMillis() + 10000;
        // Each pass idles the main looper so callbacks posted to it run, then sleeps 20 ms to let
        // background work advance; the 10 000 ms deadline bounds the wait.
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void aPackageIsDownloadedVerifiedAndUnzipped() throws Exception {
        byte[] content = "mega-package-body".getBytes("UTF-8");
        byte[] zip = zipOf("lib.so", content);
        // `BigInteger(1, …)` reads the digest as a positive number, and `%032x` left-pads with
        // zeros. For example, a digest starting with byte 0x0f still yields 32 hex digits
        // beginning "0f".
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));

        String result = run("/mega/ok.zip", zip, md5, "mega-ok");

        // The completion message carries the extracted file's path: the task directory plus
        // "unzip/lib.so".
        File unzipped = new File(new File(app.getCacheDir(), "mega-ok"), "unzip/lib.so");
        assertEquals("complete " + unzipped.getPath(), result);
        assertEquals("mega-package-body", new String(Files.readAllBytes(unzipped.toPath()), "UTF-8"));
    }

    @Test
    public void aPackageUnzippedBeforeIsServedFromTheCacheWithoutDownloading() throws Exception {
        byte[] zip = zipOf("cached.so", "cached-body".getBytes("UTF-8"));
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));
        String first = run("/mega/cached.zip", zip, md5, "mega-cached");

        // The second run reuses the same directory and must report the same result, while the
        // server counts only the first request.
        assertEquals(first, run("/mega/cached.zip", zip, md5, "mega-cached"));
        assertEquals(1, server.hits("/mega/cached.zip"));
    }

    @Test
    public void aPackageWhoseOneFileCannotBeUnzippedFailsInsteadOfCompleting() throws Exception {
        // Here the single entry sits under nested directories; with this zip the task must report
        // error code 200 rather than complete.
        byte[] zip = zipOf("lib/armeabi/lib.so", "nested-body".getBytes("UTF-8"));
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));

        assertEquals("error 200", run("/mega/nested.zip", zip, md5, "mega-nested"));
    }

    @Test
    public void aPackageWhoseMd5DiffersFailsWithTheVerifyCode() throws Exception {
        byte[] zip = zipOf("lib.so", "other-body".getBytes("UTF-8"));

        // The checksum is well formed but does not match the zip, which must give code -2001.
        assertEquals("error -2001", run("/mega/bad.zip", zip, "0123456789abcdef0123456789abcdef", "mega-bad"));
    }
}
