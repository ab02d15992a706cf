/*
 * Feeds every preview frame rendered by the parent camera view into a MediaRecorderUnit encoder,
 * scaling frame timestamps by a speed multiple. Callers first set sizes, paths, speed and record
 * type, then call startRecord and stopRecord, which only flip the mIsRcording flag. The draw
 * callback on the GL thread runs videoOnDrawFrame, a small state machine. On the first frame after
 * start it configures the recorder with the current EGL context and texture, and on the first
 * frame after stop it stops the recorder. In Multiple mode the parent's own recording is bypassed,
 * while Nomal mode relies only on the parent's recording. Recorder stop and error callbacks are
 * relayed to one status listener.
 */
package com.dianping.video.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.EGL14;
import android.os.Build;
import android.util.AttributeSet;

import com.dianping.video.model.RenderStrategyModel;
import com.dianping.video.recorder.MediaRecorderUnit;
import com.dianping.video.recorder.model.RecordSession;
import com.dianping.video.util.DeviceModelUtils;
import com.dianping.video.videofilter.renderformat.RenderFormat;
import com.dianping.video.videofilter.renderformat.RenderFormatBuilder;
import com.meituan.android.paladin.b;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DPVideoCodecRecordView extends DPVideoRecordView {

    private static final String TAG = "DPVideoCodecRecordView";

    private static final int RECORDING_OFF = 0;
    private static final int RECORDING_ON = 1;
    private static final int RECORDING_RESUMED = 2;

    public interface OnRecordingStatusListener {
        void onError(int errorType, String errorMsg);

        void onStopped();
    }

    public enum RecordType{
        Nomal, //正常拍摄视频
        Multiple,  //倍数拍摄
        SupportAll, //两者都支持
    }

    private OnRecordingStatusListener mRecordingStatusListener;

    private MediaRecorderUnit mMediaRecorderUnit;
    /**
     * Written by startRecord and stopRecord, and read in videoOnDrawFrame on the GL thread, so the
     * recorder reacts on the next drawn frame rather than at the call.
     */
    private boolean mIsRcording;

    // 录制视频的宽、高
    private int mRecordVideoWidth;
    private int mRecordVideoHeight;

    /**
     * Holds one of the RECORDING_* states and is changed only inside videoOnDrawFrame.
     */
    private int mRecordingStatus;

    /**
     * Divides the surface timestamp of each frame; with 2.0, a frame at 2,000,000,000 ns is
     * stamped 1,000,000,000 ns, so the recorded clip plays back twice as fast.
     */
    private double mVideoMultiple = 1.0;
    private String mVideoCacheDir;

    private int mCanvasWidth, mCanvasHeight;

    // 录制的视频输出到的路径
    private String mEncodeVideoPath;

    private RecordType mRecordType = RecordType.Multiple;

    static {
        b.a("8e5d0598bdbb0fa5dce700369b79a608");
    }

    public DPVideoCodecRecordView(Context context) {
        super(context, null);
        initMediaRecorderUnit();
    }


    public DPVideoCodecRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMediaRecorderUnit();
    }

    /**
     * Both callbacks read mRecordingStatusListener when they fire, so the listener may be set
     * after construction; errors reach it as type 0 with a null message.
     */
    private void initMediaRecorderUnit(){
        mMediaRecorderUnit = new MediaRecorderUnit(MediaRecorderUnit.MediaType.Video);
        mMediaRecorderUnit.setStopListener(new MediaRecorderUnit.StopListener() {
            @Override
            public void onStopped() {
                if (null != mRecordingStatusListener) {
                    mRecordingStatusListener.onStopped();
                }
            }
        });

        mMediaRecorderUnit.setErrorListener(new MediaRecorderUnit.ErrorListener2() {
            @Override
            public void onError() {
                if (null != mRecordingStatusListener) {
                    mRecordingStatusListener.onError(0, null);
                }

            }
        });
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        // In Nomal mode frames are not sent to the codec recorder at all; SupportAll feeds both
        // this recorder and the parent.
        if (mRecordType == RecordType.Multiple || mRecordType == RecordType.SupportAll){
            videoOnDrawFrame(genTextureID, (long) (mSurfaceTexture.getTimestamp() / mVideoMultiple));
        }
    }

    public void setSupportMergingRecord(boolean isSupportMerging){
        mMediaRecorderUnit.setSupportMerging(isSupportMerging);
    }

    public void setMediaType(MediaRecorderUnit.MediaType mediaType){
        mMediaRecorderUnit.setMediaType(mediaType);
    }

    public void setRecordSessions(RecordSession recordSession, RecordSession tmpResRS) {
        mMediaRecorderUnit.setRecordSessions(recordSession, tmpResRS);
    }

    public void setCanvasSize(int width, int height) {
        mCanvasWidth = width;
        mCanvasHeight = height;
    }

    public void setRecordVideoSize(int width, int height) {
        mRecordVideoWidth = width;
        mRecordVideoHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public boolean startRecord(){
        // Multiple mode reports success without starting the parent recorder, because encoding
        // happens through videoOnDrawFrame instead.
        startWatchDog();
        mIsRcording = true;
        if (mRecordType != RecordType.Multiple) {
            return super.startRecord();
        }else{
            return true;
        }
    }

    /**
     * Maps the parent's mRotationDegree to the encoder's target orientation: 0 gives 90 (270 on
     * Nexus 5X), 90 gives 0 (180 on Nexus 5X), and any other value gives 90.
     */
    private int getOrientation(){
        int orientation = 90;
        if (mRotationDegree == 0) {
            orientation = DeviceModelUtils.isNexus5X() ? 270 : 90;
        } else if (mRotationDegree == 90) {
            orientation = DeviceModelUtils.isNexus5X() ? 180 : 0;
        }
        return orientation;
    }

    @Override
    public boolean stopRecord() {
        stopWatchDog();
        mIsRcording = false;
        if (mRecordType != RecordType.Multiple){
            boolean ret = super.stopRecord();
            // On this device model the camera is released and reopened after the parent stops
            // recording.
            if(DeviceModelUtils.isSamsungC9000()) {
                releaseCamera();
                initCamera();
            }
            return ret;
        }else{
            return true;
        }
    }

    @Override
    public void switchCamera() {
        // Flags are computed from cameraId as it is before the parent's switch runs; leaving
        // camera 0 sets flip, or frontCamera instead on Nexus 6P.
        boolean shouldFlip = false;
        boolean frontCamera = false;
        if (cameraId == 0) {
            if (DeviceModelUtils.isNexus6P()) {
                frontCamera = true;
            } else {
                shouldFlip = true;
            }
        }
        mMediaRecorderUnit.setFlip(shouldFlip, frontCamera);

        super.switchCamera();
    }

    public void setSpeed(double multiple){
        mVideoMultiple = multiple;
    }

    public void setEncodeVideoPath(String path){
        mEncodeVideoPath = path;
    }

    public String getEncodeVideoPath(){
        return mEncodeVideoPath;
    }

    public void setVideoCacheDir(String dir){
        mVideoCacheDir = dir;
    }

    /**
     * Delegates entirely to the recorder's finishMerge.
     */
    public void deleteSingleSegVideo() {
        mMediaRecorderUnit.finishMerge();
    }

    public void setRecordType(RecordType rt){
        mRecordType = rt;
    }

    public int getPreviewVideoWidth(){
        return getVideoWidth();
    }

    public int getPreviewVideoHeight(){
        return getVideoHeight();
    }

    private void videoOnDrawFrame(final int genTextureID, long timestamp) {
        if (mIsRcording) {
            if (mRecordingStatus == RECORDING_OFF) {
                // Explicitly set record and canvas sizes win when positive; otherwise the parent's
                // video or surface sizes are used.
                int videoWidth = mRecordVideoWidth > 0 ? mRecordVideoWidth : getVideoWidth();
                int videoHeight = mRecordVideoHeight > 0 ? mRecordVideoHeight : getVideoHeight();
                int canvasWidth = mCanvasWidth > 0 ? mCanvasWidth : getSurfaceWidth();

                // Derives height from the canvas width and the video aspect, e.g. canvas 720 with
                // video 720x1280 gives 720*720/1280 = 405 by integer division; a video height of 0
                // throws ArithmeticException.
                int canvasHeight = canvasWidth * videoWidth / videoHeight;

                // With merging on, no single output path is set, so only the cache directory below
                // locates the output.
                if (!mMediaRecorderUnit.isSupportMerging()) {
                    mMediaRecorderUnit.setOutputPath(mEncodeVideoPath);
                }
                mMediaRecorderUnit.setOutputDirectory(mVideoCacheDir);
                mMediaRecorderUnit.setVideoSize(videoWidth, videoHeight);
                mMediaRecorderUnit.setSourceSize(canvasWidth, canvasHeight);
                mMediaRecorderUnit.setRenderFormat(getRenderStrategy());
                // Must run on the GL thread so that eglGetCurrentContext returns the renderer's
                // context, which owns genTextureID.
                mMediaRecorderUnit.setEglContext(EGL14.eglGetCurrentContext(), genTextureID);
                mMediaRecorderUnit.setTargetOrientation(getOrientation());
                // The unit's own startRecord runs only after it reports being prepared.
                mMediaRecorderUnit.setPrepareListener(new MediaRecorderUnit.PrepareListener() {
                    @Override
                    public void onPrepared() {
                        mMediaRecorderUnit.startRecord();
                    }
                });

                // Moving to ON immediately keeps the configuration block from running again on
                // later frames of the same session.
                mRecordingStatus = RECORDING_ON;
            } else if (mRecordingStatus == RECORDING_RESUMED) {
                mRecordingStatus = RECORDING_ON;
            }
        } else if (mRecordingStatus == RECORDING_ON || mRecordingStatus == RECORDING_RESUMED) {
            // Runs once on the first frame after stopRecord clears the flag, then returns to OFF
            // so the next start reconfigures the recorder.
            mMediaRecorderUnit.stopRecord();
            mRecordingStatus = RECORDING_OFF;
        }
        // Every frame is forwarded, whatever the state, and the unit receives the scaled
        // timestamp.
        mMediaRecorderUnit.onFrameAvailable(timestamp);
    }

    public long getVideoDuration() {
        return mMediaRecorderUnit.getRecordedDuration();
    }

    public void setRecordingStatusListener(OnRecordingStatusListener statusListener) {
        mRecordingStatusListener = statusListener;
    }


    public String outputVideo() {
        return mMediaRecorderUnit.getOutputPath();
    }

    /**
     * Hands both files to the recorder's mergeRecordFiles.
     */
    public void save2Draft(File file, File file1){
        mMediaRecorderUnit.mergeRecordFiles(file, file1);
    }

    /**
     * Builds a center-crop, mirrored format with the parent's rotation; unlike videoOnDrawFrame,
     * the canvas height here falls back to mCanvasHeight or the surface height.
     */
    private RenderFormat getRenderStrategy() {
        return new RenderFormatBuilder("Nomal")
                .setScaleType(RenderStrategyModel.ScaleType.CENTER_CROP)
                .setRotation(mRotation)
                .setCanvasSize(mCanvasWidth > 0 ? mCanvasWidth : getSurfaceWidth(), mCanvasHeight > 0 ? mCanvasHeight : getSurfaceHeight())
                .setMirror(true)
                .setVideoSize(mRecordVideoWidth > 0 ? mRecordVideoWidth : getVideoWidth(), mRecordVideoHeight > 0 ? mRecordVideoHeight : getVideoHeight())
                .build();
    }
}
