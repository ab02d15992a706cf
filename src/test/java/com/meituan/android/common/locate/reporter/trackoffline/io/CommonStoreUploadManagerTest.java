/*
 * The fake uploader keeps each uploaded file's text and reports success with the file's length.
 * Each write appends one line to whatever file the manager hands its ContentRecorder. The manager
 * posts to a handler on the main looper, and the tests poll the store directory with idleUntil
 * because writes and uploads finish later. The second test also drains the location single-thread
 * pool before asserting that nothing went up. ContextProvider is given the application before each
 * test and cleared after it.
 */
package com.meituan.android.common.locate.reporter.trackoffline.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.locate.provider.ContextProvider;
import com.meituan.android.common.locate.util.LocateSingleThreadPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The location SDK's local store and upload of collected records: records are
 * appended to the business's newest file; the first upload sends every file and deletes what went
 * up; within the next five minutes only old or oversized files go, so the file being written stays.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonStoreUploadManagerTest {

    /**
     * This is a thread-safe list, so additions by the uploader and reads by the test need no
     * locking.
     */
    private final List<String> uploaded = new CopyOnWriteArrayList<>();

    private final FileUploader uploader = new FileUploader() {
        @Override
        public UploadResult uploadFile(File file) {
            try {
                uploaded.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                // Success with the file's byte count is reported; the first test then sees the
                // directory empty, so an uploaded file is removed.
                return new UploadResult(true, file.length(), false);
            } catch (Exception e) {
                // If the file cannot be read, the upload reports failure with zero bytes sent, and
                // nothing is added to the uploaded list.
                return new UploadResult(false, 0, false);
            }
        }
    };

    private static ContentRecorder line(final String text) {
        return new ContentRecorder() {
            @Override
            public boolean onFileAvailable(File file) {
                // The file is opened in append mode, so each recorder adds its line after those
                // already there. Writing "a" then "b" gives the four bytes "a\nb\n".
                try (FileWriter w = new FileWriter(file, true)) {
                    w.write(text + "\n");
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        };
    }

    @Before
    public void setUp() {
        // the location SDK's start hands its provider the app
        ContextProvider.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ContextProvider.setContext(null);
    }

    @Test
    public void storedRecordsGoUpOnceThenOnlyOldFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommonStoreUploadManager manager = new CommonStoreUploadManager(app, "track",
                new Handler(Looper.getMainLooper()), uploader, new StoreUploadConfigs());
        final File dir = FileNameProvider.getStoreDir(app, "track");

        manager.write(line("a"));
        manager.write(line("b"));
        // This waits until both writes are in one file: two lines of two bytes each make a length
        // of 4.
        AppStart.idleUntil(() -> dir.exists() && dir.listFiles().length == 1 && dir.listFiles()[0].length() == 4);

        manager.tryUpload();
        // An empty directory means the file went up and was deleted. A single upload entry shows
        // that both lines travelled together.
        AppStart.idleUntil(() -> dir.listFiles().length == 0);
        assertEquals(1, uploaded.size());
        assertEquals("a\nb\n", uploaded.get(0));

        // within five minutes of that full upload, the small file being written stays
        manager.write(line("c"));
        AppStart.idleUntil(() -> dir.listFiles().length == 1);
        // This attempt comes right after the full upload, so the small file holding "c" is not
        // sent.
        manager.tryUpload();
        manager.write(line("d"));
        // "d" lands in the same file as "c", bringing it back to four bytes, and the uploaded list
        // still has only the first entry.
        AppStart.idleUntil(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() == 4);
        assertEquals(1, uploaded.size());
        assertTrue(new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8).equals("c\nd\n"));
    }

    @Test
    public void onTwoGMobileDataTheDailyAllowanceHoldsFilesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The active network becomes a connected mobile one of EDGE subtype, which is the 2G case.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        StoreUploadConfigs configs = new StoreUploadConfigs();
        // A mobile traffic limit of zero leaves no allowance for the day.
        configs.MAX_MOBILE_TRAFFIC_UPLOAD_LIMIT = 0;
        CommonStoreUploadManager manager = new CommonStoreUploadManager(app, "track2g",
                new Handler(Looper.getMainLooper()), uploader, configs);
        final File dir = FileNameProvider.getStoreDir(app, "track2g");

        manager.write(line("a"));
        AppStart.idleUntil(() -> dir.exists() && dir.listFiles().length == 1 && dir.listFiles()[0].length() == 2);
        manager.tryUpload();
        // An empty task is submitted to the single-thread pool and waited on, so tasks queued on
        // that pool before it have run. There is no change to poll for, so idleUntil cannot serve
        // here.
        LocateSingleThreadPool.getInstance().submit(() -> { }).get(10, TimeUnit.SECONDS);

        // 2G is mobile data: with no allowance left nothing goes up and the file stays
        assertEquals(0, uploaded.size());
        assertEquals(1, dir.listFiles().length);
    }
}
