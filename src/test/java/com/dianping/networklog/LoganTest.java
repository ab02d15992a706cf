package com.dianping.networklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dianping.standin.merchantapi.MerchantApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Logan as the app uses it: NetworkLog.init at start, lines written through the facade, kept on
 * disk only encrypted, and uploaded on demand (NetworkDiagnoseActivity's NetworkLog.upload) to
 * the log server, which opens them with the app's key and reads the lines back.
 */
@RunWith(RobolectricTestRunner.class)
public class LoganTest {

    private MerchantApiServer server;
    private final List<String> uploads = new ArrayList<>();

    @After
    public void tearDown() {
        NetworkLog.useTestServer = false;
        NetworkLog.testServerHost = "http://203.0.113.47:8080/";
        NetworkLog.setLogCallback(null);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void linesAreStoredEncryptedAndReadBackByTheLogServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = new MerchantApiServer().start();
        NetworkLog.useTestServer = true;
        NetworkLog.testServerHost = server.baseUrl() + "/";
        NetworkLog.setLogCallback(new NetworkLog.LogCallback() {
            @Override
            public void onResult(String date, int errorCode) {
                synchronized (uploads) {
                    uploads.add(date + ":" + errorCode);
                }
            }
        });

        NetworkLog.init(app);
        NetworkLog.log("order 1001 printed", Logan.CODE_LOG);
        NetworkLog.logWithTags("receipt verified", Logan.ACTION_LOG, new String[]{"receipt"});
        NetworkLog.flush();

        File dir = new File(NetworkLog.getLogDir());
        File[] files = waitForFiles(dir);
        assertEquals(1, files.length);
        String onDisk = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(onDisk.contains("order 1001"));

        NetworkLog.upload(new String[]{}, "device-1");
        for (int i = 0; i < 200 && uploads.isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0), uploads.get(0).endsWith(":200"));

        List<String> lines = server.state().uploadedLogLines;
        assertEquals(2, lines.size());
        JSONObject first = new JSONObject(lines.get(0));
        assertEquals("order 1001 printed", first.getString("c"));
        assertEquals(Logan.CODE_LOG, first.getInt("f"));
        JSONObject second = new JSONObject(lines.get(1));
        assertEquals("receipt", second.getJSONArray("t").getString(0));
    }

    private static File[] waitForFiles(File dir) throws InterruptedException {
        File[] files = new File[0];
        for (int i = 0; i < 200; i++) {
            files = dir.listFiles();
            if (files != null && files.length > 0 && files[0].length() > 0) {
                return files;
            }
            Thread.sleep(25);
        }
        return files == null ? new File[0] : files;
    }
}
