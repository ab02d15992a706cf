package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Tencent live-streaming SDK's RTMP pusher (a camera and video-encoder SDK,
 * absent here). Captures and sends no video: it keeps its state (preview view, pushing, paused,
 * mute, camera) and, as the SDK does, reports on the main thread that the push began (event 1002)
 * once started with an rtmp:// address. There is no flash light, camera zoom, screen capture
 * video, recording or snapshot here; background music is "played" from a file that exists (start
 * reported, no sound), its duration unknown (-1); messages and custom frames go out only while
 * pushing; the other settings are kept.
 */
public class TXLivePusher {
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXLivePushConfig config;
    private ITXLivePushListener listener;
    private TXCloudVideoView previewView;
    private String url;
    private boolean pushing;
    private boolean paused;
    private boolean mute;
    private int micVolume;
    private boolean frontCamera = true;

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
        if (config != null) {
            frontCamera = config.frontCamera;
        }
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void setMicVolume(int volume) {
        micVolume = volume;
    }

    public boolean setBeautyFilter(int style, int beauty, int whitening, int ruddiness) {
        return true;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        previewView = null;
    }

    /** 0 when started; -1 for an address that is not rtmp://. */
    public int startPusher(String rtmpUrl) {
        if (rtmpUrl == null || !rtmpUrl.startsWith("rtmp://")) {
            return -1;
        }
        url = rtmpUrl;
        pushing = true;
        paused = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pushing && listener != null) {
                    listener.onPushEvent(PUSH_EVT_PUSH_BEGIN, new Bundle());
                }
            }
        });
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        paused = false;
        url = null;
    }

    public void pausePusher() {
        if (pushing) {
            paused = true;
        }
    }

    public void resumePusher() {
        paused = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean turnOnFlashLight(boolean enable) {
        return !enable;
    }

    /** Custom processing of the camera's frames before they are encoded. */
    public interface VideoCustomProcessListener {
        int onTextureCustomProcess(int textureId, int width, int height);

        void onDetectFacePoints(float[] points);

        void onTextureDestoryed();
    }

    /** The microphone's sound before it is encoded. */
    public interface AudioCustomProcessListener {
        void onRecordPcmData(byte[] data, long timestamp, int sampleRate, int channels, int bitsPerSample);

        void onRecordRawPcmData(byte[] data, long timestamp, int sampleRate, int channels, int bitsPerSample, boolean isPlaying);
    }

    /** How the background music goes. */
    public interface OnBGMNotify {
        void onBGMStart();

        void onBGMProgress(long progress, long duration);

        void onBGMComplete(int errCode);
    }

    /** A picture of what is pushed. */
    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    private final Map<String, Object> settings = new HashMap<>();
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private boolean screenCapture;
    private OnBGMNotify bgmNotify;
    private String bgm;
    private boolean bgmPaused;

    public void startScreenCapture() {
        screenCapture = true;
    }

    public void stopScreenCapture() {
        screenCapture = false;
    }

    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
        settings.put("videoQuality", new Object[]{quality, adjustBitrate, adjustResolution});
    }

    public boolean setMirror(boolean mirror) {
        settings.put("mirror", mirror);
        return true;
    }

    public void setRenderRotation(int rotation) {
        settings.put("renderRotation", rotation);
    }

    /** 0: the camera here has no zoom. */
    public int getMaxZoom() {
        return 0;
    }

    public boolean setZoom(int value) {
        return value >= 1 && value <= getMaxZoom();
    }

    public void setExposureCompensation(float value) {
        settings.put("exposureCompensation", value);
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public void setFilter(Bitmap bitmap) {
        settings.put("filter", bitmap);
    }

    public void setSpecialRatio(float ratio) {
        settings.put("specialRatio", ratio);
    }

    public boolean setGreenScreenFile(String file) {
        return file != null && new File(file).isFile();
    }

    public boolean setMicVolume(float volume) {
        micVolume = (int) volume;
        return true;
    }

    public void setBGMNofify(OnBGMNotify notify) {
        bgmNotify = notify;
    }

    public boolean playBGM(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        bgm = path;
        bgmPaused = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bgm != null && bgmNotify != null) {
                    bgmNotify.onBGMStart();
                }
            }
        });
        return true;
    }

    public boolean stopBGM() {
        boolean playing = bgm != null;
        bgm = null;
        bgmPaused = false;
        return playing;
    }

    public boolean pauseBGM() {
        if (bgm == null) {
            return false;
        }
        bgmPaused = true;
        return true;
    }

    public boolean resumeBGM() {
        if (bgm == null) {
            return false;
        }
        bgmPaused = false;
        return true;
    }

    /** -1: no music decoder here to tell a file's length. */
    public int getMusicDuration(String path) {
        return -1;
    }

    public boolean setBGMVolume(float volume) {
        settings.put("bgmVolume", volume);
        return true;
    }

    public void setBGMPitch(float pitch) {
        settings.put("bgmPitch", pitch);
    }

    public void setReverb(int type) {
        settings.put("reverb", type);
    }

    public void setVoiceChangerType(int type) {
        settings.put("voiceChanger", type);
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
    }

    /** -1: no recording here. */
    public int startRecord(String path) {
        return -1;
    }

    public void stopRecord() {
    }

    /** No picture here: the listener is not called. */
    public void snapshot(ITXSnapshotListener listener) {
    }

    public int sendCustomVideoTexture(int textureId, int width, int height) {
        return pushing ? 0 : -1;
    }

    public int sendCustomVideoData(byte[] data, int width, int height, int timestamp) {
        return pushing && data != null ? 0 : -1;
    }

    public void setVideoProcessListener(VideoCustomProcessListener listener) {
    }

    public void setAudioProcessListener(AudioCustomProcessListener listener) {
    }

    public void setSurface(Surface surface) {
    }

    public void setSurfaceSize(int width, int height) {
    }

    public void setFocusPosition(float x, float y) {
        settings.put("focus", new float[]{x, y});
    }

    public boolean sendMessageEx(byte[] data) {
        return pushing && !paused && data != null;
    }

    public void sendMessage(byte[] data) {
        sendMessageEx(data);
    }

    public void onLogRecord(String message) {
    }
}
