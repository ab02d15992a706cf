/*
 * Registers one back-facing camera with the camera manager shadow, opens the camera activity from
 * the intent SelectVideoUtil.gotoSelectVideo starts on a plain host activity, and gives the
 * recorder view a surface texture. It waits for the camera to open, then holds the shoot button
 * for just over a second. Every step depends on the one before: no camera means the device never
 * opens, and a press before the device is open has nothing to record with. Both tests end in the
 * review state. One ends the hold with a release and also checks the handed-back file; the other
 * ends it with a system cancel.
 */
package com.dianping.video.shopshortvideo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dianping.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.shopshortvideo.view.VideoRecorderView;
import com.dianping.video.util.SelectVideoUtil;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The short-video camera (opened by class from SelectVideoUtil, "shoot a video"): holding the
 * shoot button records from the back camera; a take of the least length is shown for review and
 * the OK button hands it back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordShortVideoActivityTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // Stopped in tearDown with the network mock and debug flags.
        server = new MerchantApiServer().start().useAsAppMockServer();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        // A single camera with id "0" whose characteristics report a back-facing lens; it is added
        // before any activity is built.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", back);
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    /**
     * Sends one touch event at (0, 0) straight to the button, with both its down time and event
     * time set to now, so the event needs no window or touch routing.
     */
    private static void press(View button, int action) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    @Test
    public void aHeldTakeIsRecordedReviewedAndHandedBack() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so it is taken from the
        // host and used to build the camera activity, which then sees exactly the extras
        // gotoSelectVideo put.
        SelectVideoUtil.gotoSelectVideo(host, 1, 7);
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        RecordShortVideoActivity camera = Robolectric.buildActivity(RecordShortVideoActivity.class, opened.intent).setup().get();

        final VideoRecorderView recorder = (VideoRecorderView) camera.findViewById(R.id.movie_recorder_view);
        // Calls the listener method directly because no real surface ever appears under
        // Robolectric; 640 × 480 is the size the view is told it has.
        recorder.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        // The camera opens asynchronously; the wait reads the private field mCameraDevice by name,
        // so renaming that field breaks the wait.
        AppStart.idleUntil(() -> ReflectionHelpers.getField(recorder, "mCameraDevice") != null);

        View shoot = camera.findViewById(R.id.ugc_video_shoot_button);
        press(shoot, MotionEvent.ACTION_DOWN);
        // Runs the main-looper tasks due within the next 700 ms of the shadow clock, so anything
        // the press posts with a delay has run before the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // the take's length is measured on the wall clock; the least is one second
        Thread.sleep(1100);
        press(shoot, MotionEvent.ACTION_UP);

        View ok = camera.findViewById(R.id.ok_select_video);
        // The review state: OK is shown and the shoot button is hidden.
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(View.GONE, shoot.getVisibility());
        ok.performClick();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        UploadVideoData take = shadowOf(camera).getResultIntent().getParcelableExtra("UploadShopShortVideoItem");
        // The handed-back path must name a file that exists, inside a folder called
        // app_ugcshortvideo.
        File file = new File(take.videoPath);
        assertTrue(take.videoPath, file.exists());
        assertEquals("app_ugcshortvideo", file.getParentFile().getName());
    }

    @Test
    public void aHoldThatTheSystemCancelsEndsTheTakeLikeARelease() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectVideoUtil.gotoSelectVideo(host, 1, 7);
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        RecordShortVideoActivity camera = Robolectric.buildActivity(RecordShortVideoActivity.class, opened.intent).setup().get();
        final VideoRecorderView recorder = (VideoRecorderView) camera.findViewById(R.id.movie_recorder_view);
        recorder.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        AppStart.idleUntil(() -> ReflectionHelpers.getField(recorder, "mCameraDevice") != null);

        View shoot = camera.findViewById(R.id.ugc_video_shoot_button);
        press(shoot, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Real sleep, as in the first test, so the hold exceeds the one-second least length.
        Thread.sleep(1100);
        // a parent view takes the gesture over: the finger's lift never reaches the button
        press(shoot, MotionEvent.ACTION_CANCEL);

        // A cancel leads to the same review state as a release.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ok_select_video).getVisibility());
        assertEquals(View.GONE, shoot.getVisibility());
    }
}
