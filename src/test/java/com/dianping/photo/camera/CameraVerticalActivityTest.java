/*
 * Drives the framed camera screen through a full shot. A back-facing camera is registered with the
 * camera shadow, the screen is opened with a camera bundle, its preview surface is brought up by
 * hand, and two presses of the same shutter button first take and show the picture and then finish
 * the screen with an image path. The merchant API server and a signed-in session are set up as for
 * the other screen tests.
 */
package com.dianping.photo.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The framed camera screen: the caller's "camera" bundle sets the tip, the first shutter press
 * takes the picture and shows it with a retake button, the second hands the photo back.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraVerticalActivityTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        // Camera id 0 gets a back-facing info, so a screen that looks for the back camera finds
        // one; without it the shadow lists no cameras.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
        // Clears the camera info added in setUp, so the next test starts with no cameras
        // registered.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void takesThePictureThenHandsItBack() {
        Bundle camera = new Bundle();
        camera.putString("title", "请将营业执照放入框内");
        camera.putDouble("ratio", 0.667);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraVerticalActivity.class).putExtra("camera", camera);
        CameraVerticalActivity screen = Robolectric.buildActivity(CameraVerticalActivity.class, intent).setup().get();
        assertEquals("请将营业执照放入框内", ((TextView) screen.findViewById(R.id.tip_text)).getText().toString());

        // the preview surface comes up: the camera opens and previews
        CustomCameraView preview = (CustomCameraView) screen.findViewById(R.id.cameraSurfaceView);
        // Robolectric draws no real surface, so the fake holder's callbacks are called by hand:
        // surfaceCreated on each registered callback first, then surfaceChanged at 1080 by 1920,
        // the order a real surface reports in.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);

        // First press: the picture is taken and shown, and the screen stays open with the retake
        // button visible.
        screen.findViewById(R.id.takePic).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rephotoButton).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.previewImage).getVisibility());
        assertFalse(screen.isFinishing());

        // Second press on the same button: the screen finishes with RESULT_OK and an IMG_PATH
        // extra naming the saved photo.
        screen.findViewById(R.id.takePic).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().hasExtra("IMG_PATH"));
    }
}
