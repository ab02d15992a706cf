package com.meituan.android.cashier.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.meituan.android.aurora.AppStart;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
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
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plugin.apk", exchange -> {
            byte[] body = "PK-apk".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/plugin.apk";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            new PluginDownload(activity) {
                @Override
                protected String getApkName() {
                    return "安全";
                }

                @Override
                protected String getApkUrl() {
                    return url;
                }
            }.download();
            for (int i = 0; i < 200 && (ShadowAlertDialog.getLatestAlertDialog() == null
                    || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File[] apks = activity.getCacheDir().listFiles((dir, name) -> name.endsWith(".apk"));
        Set<PosixFilePermission> mode = Files.getPosixFilePermissions(apks[0].toPath());
        assertTrue(mode.contains(PosixFilePermission.OTHERS_READ));
        assertFalse(mode.contains(PosixFilePermission.OTHERS_WRITE));
    }
}
