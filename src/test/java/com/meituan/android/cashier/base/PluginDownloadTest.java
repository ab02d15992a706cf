/*
 * Checks that a plugin APK fetched over HTTP from a server the test starts ends up in the
 * activity's cache directory, readable but not writable by other users, once the user taps the
 * install dialog's positive button. The test starts the download and waits for an alert dialog
 * that is not a progress dialog. It then stops the server, clicks install and drains the main
 * looper before it reads the saved file's POSIX mode.
 */
package com.meituan.android.cashier.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.dianping.standin.merchantapi.FileAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A payment plugin APK downloaded from its URL and handed to the installer when the user taps install.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginDownloadTest {

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
    }

    @Test
    public void theDownloadedApkIsReadableButNotWritableByOthersWhenInstalled() throws Exception {
        MerchantApiServer server = new MerchantApiServer().start();
        // Only the file's mode is checked below, so any bytes served at this path will do.
        server.<FileAnswers>answers(FileAnswers.class).put("/plugin.apk", "PK-apk".getBytes("UTF-8"));
        final String url = server.baseUrl() + "/plugin.apk";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            // The anonymous subclass supplies only the file name and the address; download() then
            // does the rest.
            new PluginDownload(activity) {
                @Override
                protected String getApkName() {
                    // The file is found below by its .apk suffix, not by this name.
                    return "安全";
                }

                @Override
                protected String getApkUrl() {
                    return url;
                }
            }.download();
            // A dialog that is not a ProgressDialog means the download has ended and the install
            // prompt is showing; only then may the server stop.
            AppStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        } finally {
            // In finally, so the server stops even if the wait fails.
            server.stop();
        }
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main thread before the file is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // Every .apk in the cache directory matches, and the first one listed is the one checked.
        File[] apks = activity.getCacheDir().listFiles((dir, name) -> name.endsWith(".apk"));
        // Robolectric keeps the cache directory on the host's file system, so its real POSIX mode
        // can be read.
        Set<PosixFilePermission> mode = Files.getPosixFilePermissions(apks[0].toPath());
        assertTrue(mode.contains(PosixFilePermission.OTHERS_READ));
        assertFalse(mode.contains(PosixFilePermission.OTHERS_WRITE));
    }
}
