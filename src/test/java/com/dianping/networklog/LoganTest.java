package com.dianping.networklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logan as the app uses it: NetworkLog.init at start, lines written through the facade, kept on
 * disk only encrypted, and uploaded on demand (NetworkDiagnoseActivity's NetworkLog.upload) to
 * the log server, which opens them with the app's key and reads the lines back.
 */
@RunWith(RobolectricTestRunner.class)
public class LoganTest {

    private MerchantApiServer server;
    /**
     * A copy-on-write list, because the upload callback may add to it from another thread while
     * the test reads it.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        NetworkLog.useTestServer = false;
        // Resets the host to this fixed value, so a later test does not reach this test's stopped
        // server.
        NetworkLog.testServerHost = "http://203.0.113.47:8080/";
        NetworkLog.setLogCallback(null);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void linesAreStoredEncryptedAndReadBackByTheLogServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start();
        NetworkLog.useTestServer = true;
        // The trailing slash is needed, presumably because NetworkLog appends paths straight onto
        // the host.
        NetworkLog.testServerHost = server.baseUrl() + "/";
        NetworkLog.setLogCallback(new NetworkLog.LogCallback() {
            @Override
            public void onResult(String date, int errorCode) {
                uploads.add(date + ":" + errorCode);
            }
        });

        NetworkLog.init(app);
        NetworkLog.log("order 1001 printed", Logan.CODE_LOG);
        NetworkLog.logWithTags("receipt verified", Logan.ACTION_LOG, new String[]{"receipt"});
        NetworkLog.flush();

        // other parts of the app may log meanwhile: only these two lines are looked for
        File dir = new File(NetworkLog.getLogDir());
        // Waits up to 200 × 25 ms = 5 s for the flush to reach disk.
        File[] files = waitForFiles(dir);
        assertTrue(files.length >= 1);
        for (File file : files) {
            // ISO-8859-1 maps each byte to one char, so the raw bytes are searched without any
            // decoding errors.
            String onDisk = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            assertFalse(onDisk.contains("order 1001"));
        }

        // With an empty date list, the callbacks are expected once per file on disk.
        NetworkLog.upload(new String[]{}, "device-1");
        // First waits up to 5 s for any callback. The next loop waits up to another 5 s until
        // there is one callback per file.
        for (int i = 0; i < 200 && uploads.isEmpty(); i++) {
            Thread.sleep(25);
        }
        for (int i = 0; i < 200 && uploads.size() < files.length; i++) {
            Thread.sleep(25);
        }
        for (String upload : uploads) {
            assertTrue(upload, upload.endsWith(":200"));
        }

        JSONObject first = null;
        JSONObject second = null;
        // Other parts of the app may have uploaded lines as well, so entries are matched by their
        // "c" text instead of by position.
        for (String line : server.state().uploadedLogLines) {
            JSONObject o = new JSONObject(line);
            if ("order 1001 printed".equals(o.getString("c"))) {
                first = o;
            } else if ("receipt verified".equals(o.getString("c"))) {
                second = o;
            }
        }
        // The "f" field carries the type passed to log.
        assertEquals(Logan.CODE_LOG, first.getInt("f"));
        assertEquals("receipt", second.getJSONArray("t").getString(0));
    }

    private static File[] waitForFiles(File dir) throws InterruptedException {
        File[] files = new File[0];
        for (int i = 0; i < 200; i++) {
            files = dir.listFiles();
            // The first file must be non-empty, so a file that was created but not yet written is
            // not taken as done.
            if (files != null && files.length > 0 && files[0].length() > 0) {
                return files;
            }
            Thread.sleep(25);
        }
        // listFiles returns null when the directory does not exist, so an empty array is returned
        // in that case.
        return files == null ? new File[0] : files;
    }
}
