package com.meituan.fd.xiaodai.ocr.yitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.meituan.fd.xiaodai.base.ApiClient;
import com.meituan.fd.xiaodai.jla.XDComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The loan's face check screen, opened as the retry on the check's result opens it, with the loan
 * component set up by its own init against the loan server's stand-in. The face SDK's package cannot
 * be had (the server has none, and no checksum is known), so the check never starts: the screen says
 * its resources failed, and a package on the device that fails its checksum is thrown away.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaodaiFaceCheckTest {
    private MerchantApiServer server;
    private ActivityController<LivenessDetectionDemonstrationActivity> opened;

    @Before
    public void setUp() throws Exception {
        server = new MerchantApiServer().start();
        Application app = RuntimeEnvironment.getApplication();
        ApiClient.getInstance().init(app);
        ApiClient.getInstance().setCurrentUrl(server.baseUrl());
        XDComponent.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        ApiClient.getInstance().setAdapter(null);
        server.stop();
    }

    private LivenessDetectionDemonstrationActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivenessDetectionDemonstrationActivity.class);
        intent.putExtra("goH5", false);
        opened = Robolectric.buildActivity(LivenessDetectionDemonstrationActivity.class, intent).setup();
        return opened.get();
    }

    @Test
    public void withoutTheSdkPackageTheCheckDoesNotStart() throws Exception {
        LivenessDetectionDemonstrationActivity screen = open();
        Dialog loading = ShadowDialog.getLatestDialog();
        AppStart.idleUntil(() -> !loading.isShowing());

        screen.findViewById(R.id.start_capture).performClick();
        assertEquals("活体识别资源初始化失败，请退出重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(new File(screen.getDir("yitu_path", Context.MODE_PRIVATE), "yitu.zip").exists());
    }

    @Test
    public void aPackageThatFailsItsChecksumIsThrownAway() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getDir("yitu_path", Context.MODE_PRIVATE), "yitu.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write("not the face package".getBytes("UTF-8"));
        }
        open();
        assertEquals("活体识别资源文件校验失败,请退出重试", ShadowToast.getTextOfLatestToast());
        assertFalse(zip.exists());
    }
}
