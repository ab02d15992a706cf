/*
 * Checks how MLiveMRNActivity orders stream pulling and the MRN page for viewers and for the
 * organiser. setUp starts the local merchant API server as the app's mock server and points Horn's
 * static appContext at this test's application, so config written into the "horn_cache"
 * preferences is what Horn reads. Each test writes mlive_prelive_config, opens the activity from a
 * deep link, then checks retCode, server hits, player state and whether the MRN fragment holds
 * android.R.id.content. tearDown restores Horn, ends the activity, and clears the cache and the
 * SDK folder so no test sees another's files.
 */
package com.dianping.live.live.mrn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.dianping.live.live.utils.LivePackageLoader;
import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.android.common.horn.Horn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The live page: with the first-frame configuration on, a viewer's page (not the organiser's) asks
 * the live's stream addresses before its JS page is up, pulls the default stream into its own
 * player view on the live SDK the start downloaded, and puts the MRN live page over it once the
 * first frame is in or 1.5 s have passed; with it off, the MRN page comes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MLiveMRNActivityTest {
    /**
     * The base deep link; each test appends liveId, isOrganizer and type.
     */
    private static final String PAGE = "dpmer://mlive?mrn_biz=gc&mrn_entry=mlive&mrn_component=MLiveRoom";

    private MerchantApiServer server;
    private ActivityController<MLiveMRNActivity> controller;
    private Application app;
    /**
     * Horn's static context from before this test, put back in tearDown.
     */
    private Object savedHornContext;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // Horn keeps the first context it is given; its configuration must be read from this test's app
        savedHornContext = hornContext().get(null);
        // The field is static, so the receiver passed is null.
        hornContext().set(null, app);
    }

    @After
    public void tearDown() throws Exception {
        hornContext().set(null, savedHornContext);
        if (controller != null) {
            // Takes the activity through pause, stop and destroy, in lifecycle order, after setup
            // resumed it.
            controller.pause().stop().destroy();
        }
        app.getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit().clear().commit();
        // Empties the SDK download folder, so each test starts with or without the package as it
        // sets up itself.
        LivePackageLoader.deleteFiles(new File(LivePackageLoader.getDownloadDir(app)), false);
        server.stop();
    }

    @Test
    public void aViewersPagePullsTheLiveStreamBeforeItsMrnPage() throws Exception {
        // Turns the feature on and points its request at the path whose hits the server counts.
        app.getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit().putString("mlive_prelive_config",
                "{\"enable\":true,\"requestUrl\":\"https://mapi.dianping.com/mapi/live/liveplayurl.bin\"}").commit();
        // the live SDK package as the start's MLiveInit leaves it
        File dir = new File(LivePackageLoader.getDownloadDir(app));
        dir.mkdirs();
        // Empty files are enough here; the test only needs these names present in the folder.
        for (String name : new String[]{"litelive-7.1.8771-4.zip", "libliteavsdk.so", "libtraeimp-rtmp.so", "libtxffmpeg.so"}) {
            new FileOutputStream(new File(dir, name)).close();
        }

        // isOrganizer=false makes this a viewer's page, which must take the pre-pull path.
        MLiveMRNActivity page = open(PAGE + "&liveId=1001&isOrganizer=false&type=0");
        assertTrue(page.isPreOpt());
        // Waits until retCode leaves 1, then expects it to be 0.
        AppStart.idleUntil(() -> page.getRetCode() != 1);

        assertEquals(0, page.getRetCode());
        // The stream addresses are asked exactly once.
        assertEquals(1, server.hits("/mapi/live/liveplayurl.bin"));
        assertTrue(page.getmLivePlayer().isPlaying());
        // Even after the player reports 2004, no main-looper time has passed, so the MRN page must
        // still be absent.
        AppStart.idleUntil(() -> page.getCodes().contains(2004));
        assertFalse(mrnPageShown(page));

        // Advancing the main looper's clock by 1500 ms runs the delayed swap to the MRN page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(mrnPageShown(page));
        // The fragment gets the whole deep link as a Uri under "mrn_arg", keeping liveId and the
        // component name.
        Uri args = mrnPage(page).getArguments().getParcelable("mrn_arg");
        assertEquals("1001", args.getQueryParameter("liveId"));
        assertEquals("MLiveRoom", args.getQueryParameter("mrn_component"));
    }

    @Test
    public void aViewersPageFirstFetchesTheLiveSdkAndThenPullsTheStream() throws Exception {
        app.getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit().putString("mlive_prelive_config",
                "{\"enable\":true,\"requestUrl\":\"https://mapi.dianping.com/mapi/live/liveplayurl.bin\"}").commit();
        // Resets SoLoader2's static loaded flag, so the libraries count as not loaded for this
        // test.
        SoLoader2.loaded = false;
        ByteArrayOutputStream sdk = new ByteArrayOutputStream();
        // Builds a zip in memory with the three library names as empty entries. The server then
        // serves it at the package's download path.
        try (ZipOutputStream zip = new ZipOutputStream(sdk)) {
            for (String name : new String[]{"libliteavsdk.so", "libtraeimp-rtmp.so", "libtxffmpeg.so"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.closeEntry();
            }
        }
        server.<FileAnswers>answers(FileAnswers.class).put("/v1/bucket/litelive-7.1.8771-4.zip", sdk.toByteArray());

        MLiveMRNActivity page = open(PAGE + "&liveId=1001&isOrganizer=false&type=0");
        AppStart.idleUntil(() -> page.getRetCode() != 1);

        // Reaches the same end state as the first test, this time after the package had to be
        // served.
        assertEquals(0, page.getRetCode());
        assertTrue(page.getmLivePlayer().isPlaying());
    }

    @Test
    public void theOrganisersPageShowsItsMrnPageAtOnce() throws Exception {
        app.getSharedPreferences("horn_cache", Context.MODE_PRIVATE).edit().putString("mlive_prelive_config",
                "{\"enable\":true,\"requestUrl\":\"https://mapi.dianping.com/mapi/live/liveplayurl.bin\"}").commit();

        // isOrganizer=true: no pre-pull, the MRN page at once, and no request for stream
        // addresses.
        MLiveMRNActivity page = open(PAGE + "&liveId=1001&isOrganizer=true&type=0");

        assertFalse(page.isPreOpt());
        assertTrue(mrnPageShown(page));
        assertEquals(0, server.hits("/mapi/live/liveplayurl.bin"));
    }

    private static Field hornContext() throws NoSuchFieldException {
        // Horn's private static field, read and written by reflection around each test.
        Field field = Horn.class.getDeclaredField("appContext");
        field.setAccessible(true);
        return field;
    }

    private MLiveMRNActivity open(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, MLiveMRNActivity.class);
        // setup() runs the activity through create, start and resume. The controller is kept so
        // tearDown can end it.
        controller = Robolectric.buildActivity(MLiveMRNActivity.class, intent).setup();
        return controller.get();
    }

    private static Fragment mrnPage(MLiveMRNActivity page) {
        // Null when nothing has been added to the content container yet.
        return page.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static boolean mrnPageShown(MLiveMRNActivity page) {
        // Applies any fragment commits still pending, so the check sees the current fragment.
        page.getSupportFragmentManager().executePendingTransactions();
        return mrnPage(page) instanceof MLiveMRNFragment;
    }
}
