/*
 * Uploads a generated JPEG with a token uploader to a local merchant API server. An UploaderHook
 * on the image manager's upload environment points every upload at that server's extrastorage
 * path. The test waits for the callback, checks that the link lies under the bucket's path and
 * that the server stored non-empty bytes under that key, then repeats with an empty token and
 * expects one failure. setUp and tearDown install and clear the hook and start and stop the server
 * around each test.
 */
package com.dianping.bizcomponent.photoselect.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.UploaderHook;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.PicStorageAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page uploads its photos with a bucket token, as the "moduleUploadPhoto" bridge does: each photo
 * goes to the picture storage and comes back with its link; without a token the storage refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // The server starts before the hook is set, because the hook's getDomain reads its baseUrl
        // on every upload.
        server = new MerchantApiServer().start();
        IMUploadEnvironment.getInstance().ensureInit(RuntimeEnvironment.getApplication());
        IMUploadEnvironment.getInstance().setUploaderHook(new UploaderHook() {
            @Override
            public String getDomain(String url) {
                // Whatever URL is passed in, every upload goes to this one endpoint.
                return server.baseUrl() + "/extrastorage/new";
            }

            @Override
            public URLConnection hookConnection(URL url) throws IOException {
                // The connection is opened as the URL gives it, with nothing added.
                return url.openConnection();
            }
        });
    }

    @After
    public void tearDown() {
        // The hook is cleared before the server stops, so it does not outlive the server.
        IMUploadEnvironment.getInstance().setUploaderHook(null);
        server.stop();
    }

    /**
     * Writes a 40x30 solid red JPEG at quality 90 into the cache directory. Reusing a name
     * overwrites the earlier file.
     */
    private static File photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /**
     * Adds one entry per finished photo, either its link on success or "failed". Start and
     * progress callbacks are ignored.
     */
    private static UploadCallback record(final List<String> done) {
        return new UploadCallback() {
            @Override
            public void onStart(String path) {
            }

            @Override
            public void onProgress(String path, int index, int percent) {
            }

            @Override
            public void onSuccess(String path, String url) {
                done.add(url);
            }

            @Override
            public void onFailure(String path) {
                done.add("failed");
            }
        };
    }

    @Test
    public void photosGoToTheStorageAndComeBackWithTheirLinks() throws Exception {
        String path = photo("upload_test.jpg").getPath();
        final List<String> done = new ArrayList<String>();
        Uploader uploader = UploaderFactory.createTokenUploader("merchant-photos", "up-token", "bucket-client");
        // For one path the test expects upload to return 0.
        assertEquals(0, uploader.upload(Arrays.asList(path), record(done)));
        // The upload finishes asynchronously, so the test waits for the callback.
        AppStart.idleUntil(() -> done.size() == 1);

        String link = done.get(0);
        assertTrue(link, link.startsWith(server.baseUrl() + "/extrastorage/merchant-photos/"));
        PicStorageAnswers storage = server.answers(PicStorageAnswers.class);
        // The key is the part of the link after "/extrastorage/", which starts with the bucket
        // name "merchant-photos/".
        byte[] stored = storage.stored(link.substring((server.baseUrl() + "/extrastorage/").length()));
        assertNotNull(stored);
        assertTrue(stored.length > 0);

        final List<String> refused = new ArrayList<String>();
        // The same photo is uploaded with an empty token, and the only callback expected is
        // onFailure.
        UploaderFactory.createTokenUploader("merchant-photos", "", "bucket-client").upload(Arrays.asList(path), record(refused));
        AppStart.idleUntil(() -> refused.size() == 1);
        assertEquals("failed", refused.get(0));
    }
}
