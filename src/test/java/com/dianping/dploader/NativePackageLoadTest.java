/*
 * Downloads a native package through SoLoader2 from the local merchant API server and reports
 * which listener callback arrived first. download() fills a PkgFileInfo with the server URL, a
 * fixed file name and a per-test folder under the cache dir. It then idles until the listener has
 * written something, and each test compares that text. Mega's static context is saved before
 * Mega.init and put back in tearDown.
 */
package com.dianping.dploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dianping.mega.core.Mega;
import com.dianping.model.PkgFileInfo;
import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A native package is downloaded from the CDN (the loopback stand-in) through the package loader,
 * which tells its listener whether the download came through.
 */
@RunWith(RobolectricTestRunner.class)
public class NativePackageLoadTest {

    private MerchantApiServer server;
    private Application app;
    private Context savedMegaContext;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        savedMegaContext = Mega.appContext;
        AppStart.settle();
        server = new MerchantApiServer().start();
        Mega.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
        Mega.appContext = savedMegaContext;
    }

    private String download(String path, String dirName) throws Exception {
        PkgFileInfo info = new PkgFileInfo();
        info.fileDownUrl = server.baseUrl() + path;
        info.fileName = "libpkg.so";
        info.verifyMode = 0;
        // Each test passes its own folder, so a file left by one test cannot make the other
        // succeed.
        info.downloadDir = new File(app.getCacheDir(), dirName).getPath();
        // Holds the outcome reported by the listener; onProgress and onInfo write nothing, so only
        // success or failure ends the wait below.
        final StringBuilder heard = new StringBuilder();
        SoLoader2.getInstance().download(info, new SoLoadListener() {
            @Override public void onSuccess(int step, String msg) { heard.append("success ").append(msg); }
            @Override public void onProgress(long received, long all) { }
            @Override public void onFailure(int step, String msg) { heard.append("failure ").append(msg); }
            @Override public void onInfo(int step, String msg) { }
        });
        // Idles until onSuccess or onFailure has appended text. The returned string then starts
        // with "success " or "failure ", followed by the loader's message.
        AppStart.idleUntil(() -> heard.length() > 0);
        return heard.toString();
    }

    @Test
    public void aDownloadedPackageIsReportedWithItsFile() throws Exception {
        // The server answers this path with eight bytes; on success, the message must be the full
        // path of libpkg.so inside the so-ok folder.
        server.<FileAnswers>answers(FileAnswers.class).put("/so/ok.so", "so-bytes".getBytes("UTF-8"));

        String heard = download("/so/ok.so", "so-ok");

        assertEquals("success " + new File(new File(app.getCacheDir(), "so-ok"), "libpkg.so").getPath(), heard);
    }

    @Test
    public void aMissingPackageIsReportedAsAFailure() throws Exception {
        // Nothing is registered for /so/none.so, so the server has no file to give and the
        // listener must report a failure.
        String heard = download("/so/none.so", "so-none");

        // The heard text is passed as the assertion message, so a failing run shows what the
        // listener actually reported.
        assertTrue(heard, heard.startsWith("failure onDownloadFail"));
    }
}
