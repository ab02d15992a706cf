/*
 * Records camera video for a screen. init must supply the activity first. setSurfaceHolder opens
 * the camera on demand, starts the preview and reports onRecordStart. startRecord hands the
 * unlocked camera to a MediaRecorder writing VID_<millis>.mp4, and stopRecord stops it, rejects
 * short clips, writes a thumbnail and reports the result. cancelRecord and release discard the
 * file, and release also frees the camera. A non-null recorder field marks an active recording,
 * and every stop path goes through finish, which clears that field first.
 */
package com.sankuai.xm.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.SurfaceHolder;

import com.sankuai.xm.recorder.CameraSizeUtil;
import com.sankuai.xm.recorder.RecordListener;
import com.sankuai.xm.recorder.VideoLogger;
import com.sankuai.xm.recorder.VideoRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Camera video recorder: the back camera previews on the surface and MediaRecorder writes an MP4
 * (H.264 and AAC) with a JPEG thumbnail beside it. Errors reach the listener as codes: 2 the
 * camera cannot be opened, 3 the preview cannot start, 5 recording cannot start, 6 the recording
 * was shorter than a second, 7 the recording was interrupted.
 */
public class VideoRecorderImpl implements VideoRecorder {
    /**
     * Clips shorter than this many milliseconds are deleted in stopRecord.
     */
    private static final int MIN_DURATION_MS = 1000;
    /**
     * Target size handed to CameraSizeUtil.chooseSize, which picks the actual video size.
     */
    private static final int TARGET_WIDTH = 640;
    private static final int TARGET_HEIGHT = 480;
    /**
     * Set on the recorder and also reported as the clip's frame rate.
     */
    private static final int FPS = 30;

    private final RecordListener listener;
    private Activity activity;
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Non-null only while recording; focus and startRecord test it.
     */
    private MediaRecorder recorder;
    private Camera.Size videoSize;
    private File videoFile;
    private long startTime;

    public VideoRecorderImpl(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void init(Activity activity) {
        this.activity = activity;
    }

    private boolean openCamera() {
        // A camera that is already open is reused, so the preview and recording share it.
        if (camera != null) {
            return true;
        }
        try {
            // Camera.open opens the first back camera. It returns null when there is none and
            // throws when the camera cannot be opened, and both cases lead to the error below.
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
        }
        if (camera == null) {
            listener.onRecordError(2, null);
            return false;
        }
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> sizes = params.getSupportedVideoSizes();
        // The platform returns null for video sizes when the camera has no separate video sizes,
        // so preview sizes stand in.
        if (sizes == null) {
            sizes = params.getSupportedPreviewSizes();
        }
        videoSize = CameraSizeUtil.chooseSize(sizes, params.getSupportedPreviewSizes(), TARGET_WIDTH, TARGET_HEIGHT);
        if (videoSize != null) {
            params.setPreviewSize(videoSize.width, videoSize.height);
        }
        try {
            camera.setParameters(params);
        } catch (Exception e) {
            // A rejected parameter set is only logged; the camera stays open with its previous
            // settings.
            VideoLogger.logError("VideoRecorderImpl, parameters: %s", e);
        }
        // Turns the preview a quarter turn, matching the orientation hint used when recording.
        camera.setDisplayOrientation(90);
        return true;
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        // Kept even if the camera fails, so startRecord can still hand the surface to the
        // recorder.
        this.holder = holder;
        if (!openCamera()) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            VideoLogger.logError("VideoRecorderImpl, preview: %s", e);
            listener.onRecordError(3, null);
            return;
        }
        listener.onRecordStart();
    }

    @Override
    public void focus() {
        // Autofocus runs only when not recording, since the recorder holds the unlocked camera
        // while recording.
        if (camera != null && recorder == null) {
            try {
                camera.autoFocus(null);
            } catch (Exception e) {
                VideoLogger.logError("VideoRecorderImpl, focus: %s", e);
            }
        }
    }

    @Override
    public void startRecord(String folder) {
        if (recorder != null || !openCamera()) {
            return;
        }
        // With a null folder, the file goes to the activity's cache "video" folder, so init must
        // have run before this.
        File dir = folder != null ? new File(folder) : new File(activity.getCacheDir(), "video");
        dir.mkdirs();
        videoFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        MediaRecorder r = new MediaRecorder();
        try {
            // The camera must be unlocked before MediaRecorder can use it. The calls that follow
            // keep MediaRecorder's required order: sources, then output format, then encoders and
            // settings, then prepare and start.
            camera.unlock();
            r.setCamera(camera);
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            if (videoSize != null) {
                r.setVideoSize(videoSize.width, videoSize.height);
            }
            r.setVideoFrameRate(FPS);
            // The bit rate is four times that of the device's low-quality camcorder profile.
            r.setVideoEncodingBitRate(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW).videoBitRate * 4);
            // Tells players to turn the frames a quarter turn, so the clip plays upright like the
            // preview.
            r.setOrientationHint(90);
            r.setOutputFile(videoFile.getAbsolutePath());
            if (holder != null) {
                r.setPreviewDisplay(holder.getSurface());
            }
            r.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    // finish(false) deletes the partial file before the error is reported with its
                    // path.
                    finish(false);
                    listener.onRecordError(7, videoFile.getAbsolutePath());
                }
            });
            r.prepare();
            r.start();
        } catch (Exception e) {
            VideoLogger.logError("VideoRecorderImpl, start: %s", e);
            // After a failed start, the recorder is freed, the camera is taken back for the
            // preview and the empty file is removed.
            r.release();
            relockCamera();
            videoFile.delete();
            listener.onRecordError(5, videoFile.getAbsolutePath());
            return;
        }
        recorder = r;
        startTime = System.currentTimeMillis();
        listener.onRecordFileReady(videoFile.getAbsolutePath(), videoFile.getName());
    }

    /** Stops the recorder; true when the file was written whole. */
    private boolean finish(boolean keep) {
        MediaRecorder r = recorder;
        if (r == null) {
            return false;
        }
        // Cleared before stopping, so a second call, such as from the error listener and then
        // release, returns false and does nothing.
        recorder = null;
        boolean ok = true;
        try {
            // MediaRecorder.stop throws when no valid data was recorded, for example when stopped
            // right after start, and the file is then treated as broken.
            r.stop();
        } catch (Exception e) {
            ok = false;
        }
        r.release();
        relockCamera();
        if (!keep || !ok) {
            videoFile.delete();
        }
        return ok;
    }

    private void relockCamera() {
        if (camera != null) {
            try {
                camera.lock();
            } catch (Exception e) {
                VideoLogger.logError("VideoRecorderImpl, lock: %s", e);
            }
        }
    }

    @Override
    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        // Length is measured from the successful start to this stop request.
        int duration = (int) (System.currentTimeMillis() - startTime);
        boolean ok = finish(true);
        if (!ok) {
            listener.onRecordError(7, videoFile.getAbsolutePath());
            return;
        }
        if (duration < MIN_DURATION_MS) {
            videoFile.delete();
            listener.onRecordError(6, videoFile.getAbsolutePath());
            return;
        }
        String thumbnail = saveThumbnail(videoFile);
        // Width and height are swapped because of the 90 degree orientation hint, so a 640 by 480
        // capture is reported as 480 wide and 640 high.
        int width = videoSize != null ? videoSize.height : 0;
        int height = videoSize != null ? videoSize.width : 0;
        listener.onRecordFinished(videoFile.getAbsolutePath(), thumbnail, width, height, (short) FPS,
                (short) MediaRecorder.OutputFormat.MPEG_4, duration, (int) videoFile.length());
    }

    /** A JPEG of the video's first frame beside it; null when none can be made. */
    private static String saveThumbnail(File video) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        // The thumbnail sits beside the clip, so VID_123.mp4 gets VID_123.jpg.
        File file = new File(video.getParentFile(), video.getName().replace(".mp4", ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            // The bitmap is recycled whether or not the JPEG was written.
            bitmap.recycle();
        }
    }

    @Override
    public void cancelRecord() {
        finish(false);
    }

    @Override
    public void release() {
        // The recording is stopped and its file dropped before the camera is released, so the
        // recorder lets go of the camera first.
        finish(false);
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception e) {
                VideoLogger.logError("VideoRecorderImpl, stop preview: %s", e);
            }
            camera.release();
            camera = null;
        }
    }
}
