package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

/**
 * Stand-in for the Tencent live-streaming SDK's player (a network video decoder and renderer,
 * absent here). It receives and draws no video: it keeps its state (view, playing, paused, mute,
 * volume, render settings) and, as the SDK does, reports on the main thread that play began
 * (event 2004) once started with an rtmp:// or http(s):// address; any other address is refused
 * with -1. Recording, snapshots and time-shift are not available here (-1, or no callback).
 */
public class TXLivePlayer {
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;

    /** A picture of the video being played. */
    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    /** The decoded audio as PCM. */
    public interface ITXAudioRawDataListener {
        void onPcmDataAvailable(byte[] pcm, long timestamp);

        void onAudioInfoChanged(int sampleRate, int channels, int bits);
    }

    /** The decoded video frames, for custom rendering. */
    public interface ITXVideoRawDataListener {
        void onVideoRawDataAvailable(byte[] data, int length, int width, int height);
    }

    /** The volume of the sound played. */
    public interface ITXAudioVolumeEvaluationListener {
        void onAudioVolumeEvaluationNotify(int volume);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TXLivePlayConfig config;
    private ITXLivePlayListener listener;
    private TXCloudVideoView view;
    private String url;
    private boolean playing;
    private boolean paused;
    private boolean mute;
    private int volume = 100;
    private int renderMode;
    private int renderRotation;

    public TXLivePlayer(Context context) {
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    /** 0 when started; -1 for an address that is neither rtmp:// nor http(s)://. */
    public int startPlay(String playUrl, int playType) {
        if (playUrl == null || !(playUrl.startsWith("rtmp://") || playUrl.startsWith("http://") || playUrl.startsWith("https://"))) {
            return -1;
        }
        url = playUrl;
        playing = true;
        paused = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ITXLivePlayListener l = listener;
                if (playing && l != null) {
                    l.onPlayEvent(PLAY_EVT_PLAY_BEGIN, new Bundle());
                }
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        paused = false;
        url = null;
        return 0;
    }

    public boolean isPlaying() {
        return playing && !paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public int switchStream(String playUrl) {
        if (!playing || playUrl == null) {
            return -1;
        }
        url = playUrl;
        return 0;
    }

    public void setSurface(Surface surface) {
    }

    public void setSurfaceSize(int width, int height) {
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public boolean enableHardwareDecode(boolean enable) {
        return false;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setAudioRoute(int route) {
    }

    public void setAudioVolumeEvaluationListener(ITXAudioVolumeEvaluationListener listener) {
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void callExperimentalAPI(String jsonStr) {
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
    }

    public int startRecord(int recordType) {
        return -1;
    }

    public int stopRecord() {
        return -1;
    }

    public void snapshot(ITXSnapshotListener listener) {
    }

    public boolean addVideoRawData(byte[] data) {
        return false;
    }

    public void setVideoRawDataListener(ITXVideoRawDataListener listener) {
    }

    public void setAudioRawDataListener(ITXAudioRawDataListener listener) {
    }

    public int prepareLiveSeek(String playUrl, int domainId) {
        return -1;
    }

    public int seek(int timestamp) {
        return -1;
    }

    public int resumeLive() {
        return -1;
    }
}
