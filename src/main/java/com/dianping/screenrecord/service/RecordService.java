/*
 * Records the screen to a video file by mirroring a MediaProjection into a MediaRecorder surface.
 * The starter passes the screen-capture permission result, the video size and the dpi as intent
 * extras. onStartCommand prepares the recorder, creates the virtual display that feeds it, starts
 * recording and, unless the hide_debug_window preference is set, starts the floating button
 * service. A timer started in onCreate stops the service after ten minutes and then opens the
 * upload page. onDestroy stops the floating button, then releases the recorder, the virtual
 * display and the projection.
 */
package com.dianping.screenrecord.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.dianping.app.DPApplication;
import com.dianping.screenrecord.util.RecordUtils;
import com.dianping.utils.PreferenceHelper;
import com.meituan.android.paladin.b;

import java.util.Timer;
import java.util.TimerTask;

/**
 * MediaProjection and its manager exist only from Lollipop onward.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RecordService extends Service {
    static {
        b.a("4777fb9346ad836a80f0a82931d5074f");

    }

    private String tag = "RecordService";
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    /**
     * Permission result from the screen-capture consent screen; getMediaProjection needs both
     * values.
     */
    private int resultCode;
    private Intent resultData;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private int width;
    private int height;
    private int dpi;

    Timer timer;

    long startTime;

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        timer = new Timer();
        //10分钟自动结束录屏
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 10 * 60 * 1000 = 600000 ms. Because the check runs once a second, the stop lands
                // at most about a second past ten minutes. stopSelf is called from the timer
                // thread, while the toast and activity launch are posted 200 ms later to the main
                // thread, which Toast needs.
                if (System.currentTimeMillis() - startTime > 10 * 60 * 1000) {
                    stopSelf();
                    Handler handler = new Handler(getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "录屏时间超过10分钟,即将关闭录屏", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://uploadrecord"));
                            //允许在非Activity中启动Activity
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            DPApplication.instance().startActivity(intent);
                        }
                    }, 200);

                }
            }
        }, 0, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A missing resultCode defaults to -1, the value of Activity.RESULT_OK. Missing size
            // extras default to 720x1080 and a missing dpi to -1. If the projection cannot be
            // obtained, the next calls throw and the catch shows a toast and stops the service.
            resultCode = intent.getIntExtra("resultCode", -1);
            resultData = intent.getParcelableExtra("resultData");
            width = intent.getIntExtra("width", 720);
            height = intent.getIntExtra("height", 1080);
            dpi = intent.getIntExtra("dpi", -1);
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
            mediaRecorder = new MediaRecorder();
            // prepare must come before createVirtualDisplay, because getSurface is valid only
            // after prepare with a SURFACE source. start comes last, once frames can flow.
            prepareRecorder();
            createVirtualDisplay();
            mediaRecorder.start();
            // The floating button is shown by default and hidden only when the preference is true.
            if (!PreferenceHelper.getBoolean2(this, "hide_debug_window")) {
                RecordFloatingButtonService.startFloating(getApplicationContext());
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "录屏发生异常", Toast.LENGTH_SHORT).show();
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed. A restart with
        // a null intent throws inside the try and ends in the same toast and stopSelf.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        // Stops the overlay first; the overlay's own onDestroy calls stopRecording back, which
        // does nothing once this service is no longer reported running.
        RecordFloatingButtonService.stopFloating(DPApplication.instance());
        try {
            if (mediaRecorder != null) {
                try {
                    // stop throws when no valid data has been recorded, for example right after
                    // start. The exception is swallowed so that reset and release still run.
                    mediaRecorder.stop();
                } catch (Exception e) {
                }
            }
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
            }
            // The recorder is released before its input display, and the projection is stopped
            // last.
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
        } catch (Exception e) {
        }
    }

    private void createVirtualDisplay() {
        // AUTO_MIRROR copies the default display into the recorder's input surface at the size and
        // dpi taken from the extras.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen",
                width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
    }

    private void prepareRecorder() throws Exception {
        // MediaRecorder requires this order: source, then output format, then file and size, then
        // encoder, then prepare.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // The fixed file name is appended directly to the result of getCachePath.
        mediaRecorder.setOutputFile(RecordUtils.getCachePath() + "MerchantFeekBack.mp4");
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 5 * 1024 * 1024 = 5242880 bits per second, at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.prepare();
    }

    /**
     * Does nothing unless RecordUtils reports the service running; synchronized on the class so
     * overlapping calls check and stop in turn.
     */
    public synchronized static void stopRecording(Context context) {
        if (!RecordUtils.isRecordServiceRunning(context)) {
            return;
        }
        context.stopService(new Intent(context, RecordService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
