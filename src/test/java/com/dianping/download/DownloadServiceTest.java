/*
 * Drives an app update from start to finish under Robolectric. The local merchant API server
 * serves a 20000-byte package and an app config that names a newer version and its download URL.
 * The config is refreshed, UpdateHelper's dialog is confirmed, and the started download service is
 * run by hand. The test then waits until the last notification reads 100% and compares the cached
 * file byte for byte. UpdateHelper's singleton is cleared around each test.
 */
package com.dianping.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dianping.base.app.DPApplication;
import com.dianping.configservice.ConfigService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.utils.AndroidUtils;
import com.dianping.app.Environment;
import com.dianping.utils.UpdateHelper;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/**
 * The app update's download as UpdateHelper starts it (the update dialog's confirm button hands
 * the package url from the app config to DefaultDownloadService, the manifest's service): the
 * package comes from the download server (the stand-in) into the cache folder, under the name
 * UpdateHelper looks for it by, and its notification ends at 100%.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private MerchantApiServer server;

    /** UpdateHelper is one for the run and keeps the ConfigService it was first made with. */
    @Before
    public void setUp() throws Exception {
        forgetUpdateHelper();
    }

    private static void forgetUpdateHelper() throws Exception {
        // Writes null into the static _instance field by reflection; setAccessible lifts the
        // access check, whatever the field's visibility.
        Field f = UpdateHelper.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        forgetUpdateHelper();
        // Turns off the network layer's mock interception and debug mode so later tests in the
        // same run do not keep them.
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    @Test
    public void theUpdatePackageIsDownloadedIntoTheCache() throws Exception {
        DPApplication app = (DPApplication) RuntimeEnvironment.getApplication();
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        // Each byte is the low eight bits of i*31 (i = 9 gives 279, which is stored as 23), so a
        // truncated or reordered download fails the array comparison.
        byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        server.<FileAnswers>answers(FileAnswers.class).put("/download/dppos-new.apk", apk);
        // One major version above the running app: for a version name of 3.4.1 the split gives "3"
        // and the result is "4.0", whatever the minor parts are.
        String newer = (Integer.parseInt(Environment.versionName().split("\\.")[0]) + 1) + ".0";
        server.state().appConfig.put("versionName", newer);
        server.state().appConfig.put("downUrl", server.baseUrl() + "/download/dppos-new.apk");
        ConfigService config = app.configService();
        config.refresh();
        // Makes at most 800 checks 25 ms apart, about 20 seconds, idling the main looper so work
        // posted by the refresh can run. The loop stops early once the config carries the new
        // version, and gives no error on timeout.
        for (int i = 0; i < 800 && !newer.equals(config.getConfig().optString("versionName")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        Activity about = Robolectric.buildActivity(Activity.class).setup().get();
        // checkUpdate shows an AlertDialog; the next line clicks its positive button, and the idle
        // after it runs the work that click posts.
        UpdateHelper.instance(config).checkUpdate(about);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records started services instead of running them. The intent is therefore
        // taken from the shadow application, checked, and then driven by hand with create() and
        // startCommand(flags 0, start id 1).
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DefaultDownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DefaultDownloadService.class, started).create().startCommand(0, 1);
        File file = new File(AndroidUtils.getCacheDirectory(app), "dppos-new.apk");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the final notification in the same way, 800 checks 25 ms apart; the assertions
        // below run whichever way the loop ends.
        for (int i = 0; i < 800 && !done(nm); i++) {
            Thread.sleep(25);
        }
        assertTrue(file.exists());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(done(nm));
    }

    private static boolean done(NotificationManager nm) {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Returns true only when some notification was posted and the most recent one reads
        // "100%". String.valueOf turns a missing text into "null", so a notification with no text
        // counts as not done.
        return !all.isEmpty() && "100%".equals(String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
