/*
 * Each test starts the merchant API server and creates the MultiDownloadService with Robolectric.
 * It registers the service's binder with the shadow application, so bindService hands the test an
 * IMultiDownloadService proxy as a screen would get it. A callback stub records the announced
 * total size and the end of a download in atomic references, which the tests poll with idleUntil.
 * The last test sends a DownloadException through a Parcel and checks the stack frames it carries.
 */
package com.meituan.android.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.downloadmanager.model.DownloadException;
import com.meituan.android.downloadmanager.model.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The download service as a screen binds it: a request for a file on the download server (the
 * stand-in) is written to its place while the callback registered for its url hears the size and
 * the end; a file the server does not have ends as a failure, and the service keeps it as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiDownloadServiceTest {
    private MerchantApiServer server;
    private IMultiDownloadService downloads;
    /**
     * This holds the finished path as a String on completion, or the DownloadException on timeout
     * or failure. It stays null until the download ends.
     */
    private final AtomicReference<Object> end = new AtomicReference<>();
    private final AtomicReference<Long> size = new AtomicReference<>();

    /**
     * Progress is ignored; only the start size and the end are recorded, and the latest end
     * overwrites any earlier one.
     */
    private final ICallbackService.Stub callback = new ICallbackService.Stub() {
        @Override
        public void onLoadStart(long totalSize) {
            size.set(totalSize);
        }

        @Override
        public void onLoadProgress(long loadedSize, long totalSize) {
        }

        @Override
        public void onLoadComplete(String path) {
            end.set(path);
        }

        @Override
        public void onLoadTimeOut(DownloadException error) {
            end.set(error);
        }

        @Override
        public void onLoadFailure(DownloadException error) {
            end.set(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MerchantApiServer().start();
        Application app = RuntimeEnvironment.getApplication();
        // The service is created and onBind is called directly, so its binder can be handed to the
        // shadow application below.
        IBinder binder = Robolectric.buildService(MultiDownloadService.class).create().get().onBind(new Intent());
        ComponentName name = new ComponentName(app, MultiDownloadService.class);
        // This registration gives bindService for this component a binder to pass to the
        // connection.
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        final AtomicReference<IMultiDownloadService> bound = new AtomicReference<>();
        app.bindService(new Intent(app, MultiDownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName n, IBinder service) {
                bound.set(IMultiDownloadService.Stub.asInterface(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName n) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected may come after bindService returns, so the test waits for the proxy
        // before using it.
        AppStart.idleUntil(() -> bound.get() != null);
        downloads = bound.get();
    }

    @After
    public void tearDown() {
        // The server is stopped after each test, since setUp starts a new one every time.
        server.stop();
    }

    @Test
    public void aBoundScreenDownloadsAFileAndHearsItsSizeAndEnd() throws Exception {
        byte[] content = new byte[50000];
        // A fixed seed gives the same 50000 bytes on every run.
        new Random(7).nextBytes(content);
        server.<FileAnswers>answers(FileAnswers.class).put("/download/pack.bin", content);
        String url = server.baseUrl() + "/download/pack.bin";
        File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads/pack.bin");

        // The callback is registered for the url before the download is requested, so the events
        // for that url reach it.
        downloads.registerCallback(url, callback);
        downloads.download(new Request(url, dest.getPath()));
        AppStart.idleUntil(() -> end.get() != null);

        // On success the end value is the path, compared here with the destination's absolute
        // path.
        assertEquals(dest.getAbsolutePath(), end.get());
        // The size announced at the start equals the 50000 bytes served.
        assertEquals(Long.valueOf(content.length), size.get());
        assertArrayEquals(content, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void aFileTheServerLacksEndsAsAFailure() throws Exception {
        String url = server.baseUrl() + "/download/missing.bin";
        File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads/missing.bin");

        downloads.registerCallback(url, callback);
        downloads.download(new Request(url, dest.getPath()));
        AppStart.idleUntil(() -> end.get() != null);

        // The end here is a DownloadException whether it came through onLoadFailure or
        // onLoadTimeOut. toException must rebuild a non-null exception from it.
        assertNotNull(((DownloadException) end.get()).toException());
        assertEquals(6, downloads.getDownloadState(url));
    }

    @Test
    public void aFailureCrossesWithTheClassNamesOfItsFrames() {
        IOException failure = new IOException("gone");
        Parcel parcel = Parcel.obtain();
        new DownloadException(failure).writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 after writing; without that, createFromParcel would
        // read from the end of the written data.
        parcel.setDataPosition(0);
        Exception rebuilt = DownloadException.CREATOR.createFromParcel(parcel).toException();
        parcel.recycle();

        // The IOException was created in this test class, so its first frame names it. The rebuilt
        // exception must carry that class name across the parcel.
        assertEquals(getClass().getName(), rebuilt.getStackTrace()[0].getClassName());
    }
}
