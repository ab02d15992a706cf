/*
 * Wraps one TXLivePlayer so callers configure and control playback through MLive types. Most
 * methods forward their arguments and return codes unchanged. The listener setters wrap each MLive
 * callback interface in the matching SDK listener and pass null through to clear it. setConfig
 * must come before setCacheStrategy, because a strategy is applied by editing the stored
 * MLivePlayConfig and handing its SDK config back to the player.
 */
package com.dianping.live.live.mrn;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import com.meituan.android.paladin.b;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.ugc.TXRecordCommon;

public class MLivePlayer {

    /**
     * These codes are passed as startPlay's type argument, which forwards them to the SDK
     * unchanged.
     */
    public static final int PLAY_TYPE_LIVE_RTMP = 0;    //传入的 URL 为 rtmp 直播地址
    public static final int PLAY_TYPE_LIVE_FLV = 1;     //传入的 URL 为 flv 直播地址
    public static final int PLAY_TYPE_VOD_FLV = 2;      //传入的 URL 为 FLV 点播文件地址
    public static final int PLAY_TYPE_VOD_HLS = 3;      //传入的 URL 为 HLS 点播地址
    public static final int PLAY_TYPE_VOD_MP4 = 4;      //传入的 URL 为 MP4 点播地址
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;//传入的 URL 为低延时直播地址
    public static final int PLAY_TYPE_LOCAL_VIDEO = 6;  //传入的 URL 为本地视频文件路径
    public static final String TAG = "MLivePlayer";

    /**
     * Id of the last strategy applied. 0 matches no strategy, so the first call with 1, 2 or 3
     * always takes effect.
     */
    private int mCacheStrategy = 0;

    private TXLivePlayer txLivePlayer;
    /**
     * The config given to setConfig, kept so setCacheStrategy can edit it; it stays null until
     * setConfig is called.
     */
    private MLivePlayConfig mLivePlayConfig;

    static {
        b.a("5872a93426568c187455c3f09a87de1f");
    }

    public MLivePlayer(Context context) {
        // The SDK player is created here and never replaced, so txLivePlayer is non-null after
        // construction.
        txLivePlayer = new TXLivePlayer(context);
    }

    /**
     * 设置拉流的各种配置
     *
     * @param mLivePlayConfig
     */
    public void setConfig(MLivePlayConfig mLivePlayConfig) {
        this.mLivePlayConfig = mLivePlayConfig;
        // The config must be non-null, because its SDK config is read at once.
        txLivePlayer.setConfig(mLivePlayConfig.getTxLivePushConfig());
    }

    /**
     * 设置缓存策略
     *
     * @param cacheStrategyID
     */
    public void setCacheStrategy(int cacheStrategyID) {
        // Asking again for the current strategy does nothing. The id is stored only after the null
        // check, so a call made before setConfig is not remembered and can be repeated later. An
        // unknown id is stored but changes no setting.
        if (mCacheStrategy == cacheStrategyID) return;
        if (mLivePlayConfig == null || txLivePlayer == null) return;
        mCacheStrategy = cacheStrategyID;
        // Worked values: FAST fixes the cache at 1.0 s (min and max both 1.0). SMOOTH turns
        // adjustment off with both bounds at 5.0 s. AUTO lets the cache move between 1.0 and 5.0
        // s. Each branch edits the caller's MLivePlayConfig in place and then hands it back to the
        // player.
        switch (cacheStrategyID) {
            case MLivePlayConfig.CACHE_STRATEGY_FAST:
                //极速
                mLivePlayConfig.setAutoAdjustCacheTime(true);
                mLivePlayConfig.setMaxAutoAdjustCacheTime(MLivePlayConfig.CACHE_TIME_FAST);
                mLivePlayConfig.setMinAutoAdjustCacheTime(MLivePlayConfig.CACHE_TIME_FAST);
                txLivePlayer.setConfig(mLivePlayConfig.getTxLivePushConfig());
                break;
            case MLivePlayConfig.CACHE_STRATEGY_SMOOTH:
                //流畅
                mLivePlayConfig.setAutoAdjustCacheTime(false);
                mLivePlayConfig.setMaxAutoAdjustCacheTime(MLivePlayConfig.CACHE_TIME_SMOOTH);
                mLivePlayConfig.setMinAutoAdjustCacheTime(MLivePlayConfig.CACHE_TIME_SMOOTH);
                txLivePlayer.setConfig(mLivePlayConfig.getTxLivePushConfig());
                break;
            case MLivePlayConfig.CACHE_STRATEGY_AUTO:
                //自动 1 秒 5 秒自动调节
                mLivePlayConfig.setAutoAdjustCacheTime(true);
                mLivePlayConfig.setMaxAutoAdjustCacheTime(MLivePlayConfig.CACHE_TIME_SMOOTH);
                mLivePlayConfig.setMinAutoAdjustCacheTime(MLivePlayConfig.CACHE_TIME_FAST);
                txLivePlayer.setConfig(mLivePlayConfig.getTxLivePushConfig());
                break;
            default:
                break;
        }
    }

    /**
     * 设置播放回调
     *
     * @param monitorListener
     */
    public void setPlayListener(final MLivePlayerListener monitorListener) {
        // MLivePlayerListener extends the SDK listener interface, so it is passed on without
        // wrapping.
        txLivePlayer.setPlayListener(monitorListener);
    }

    /**
     * 设置渲染 view
     *
     * @param txCloudVideoView
     */
    public void setPlayerView(MLivePlayerView txCloudVideoView) {
        txLivePlayer.setPlayerView(txCloudVideoView);
    }

    /**
     * 开始播放
     *
     * @param url
     * @param type
     * @return
     */
    public int startPlay(String url, int type) {
        // Returns the SDK's result code unchanged; type is one of the PLAY_TYPE codes above.
        return txLivePlayer.startPlay(url, type);
    }

    /**
     * 停止播放
     *
     * @param isNeedClearLastImg
     */
    public int stopPlay(boolean isNeedClearLastImg) {
        return txLivePlayer.stopPlay(isNeedClearLastImg);
    }

    /**
     * 判断播放引擎是否已在播放中
     *
     * @return
     */
    public boolean isPlaying() {
        return txLivePlayer.isPlaying();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        txLivePlayer.pause();
    }

    /**
     * 恢复播放
     */
    public void resume() {
        txLivePlayer.resume();
    }

    /**
     * 设置用于承载视频画面的 Surface
     *
     * @param surface
     */
    public void setSurface(Surface surface) {
        txLivePlayer.setSurface(surface);
    }

    /**
     * 设置 Surface 的尺寸
     *
     * @param width
     * @param height
     */
    public void setSurfaceSize(int width, int height) {
        txLivePlayer.setSurfaceSize(width, height);
    }

    /**
     * 设置画面填充模式
     *
     * @param type
     */
    public void setRenderMode(int type) {
        txLivePlayer.setRenderMode(type);
    }

    /**
     * 设置渲染方向
     *
     * @param rotation
     */
    public void setRenderRotation(int rotation) {
        txLivePlayer.setRenderRotation(rotation);
    }

    /**
     * 开启硬件加速
     *
     * @param enable
     * @return
     */
    public boolean enableHardwareDecode(boolean enable) {
        return txLivePlayer.enableHardwareDecode(enable);
    }

    /**
     * 设置静音
     *
     * @param isMute
     */
    public void setMute(boolean isMute) {
        txLivePlayer.setMute(isMute);
    }

    /**
     * 设置播放音量
     *
     * @param volume
     */
    public void setVolume(int volume) {
        txLivePlayer.setVolume(volume);
    }

    /**
     * 设置音频输出模式
     *
     * @param route
     */
    public void setAudioRoute(int route) {
        txLivePlayer.setAudioRoute(route);
    }

    /**
     * 切换live码流
     *
     * @param url live码流切换的目标url
     * @return 方法调用结果
     */
    public int switchStream(final String url) {
        return txLivePlayer.switchStream(url);
    }

    /**
     * 设置音量大小提示
     *
     * @param audioVolumeEvaluationListener
     */
    public void setAudioVolumeEvaluationListener(final IMLiveAudioVolumeEvaluationListener audioVolumeEvaluationListener) {
        // A null listener clears the SDK listener; otherwise an adapter forwards each volume
        // report to it.
        txLivePlayer.setAudioVolumeEvaluationListener(audioVolumeEvaluationListener == null ? null : new TXLivePlayer.ITXAudioVolumeEvaluationListener() {
            @Override
            public void onAudioVolumeEvaluationNotify(int volume) {
                audioVolumeEvaluationListener.onAudioVolumeEvaluationNotify(volume);
            }
        });
    }

    /**
     * 启动音量大小提示
     *
     * @param interval 设置 SDK 反馈音量大小的间隔，单位是毫秒（ms）
     */
    public void enableAudioVolumeEvaluation(final int interval) {
        txLivePlayer.enableAudioVolumeEvaluation(interval);
    }

    /**
     * 调用实验性 API 接口
     *
     * @param jsonStr
     */
    public void callExperimentalAPI(final String jsonStr) {
        txLivePlayer.callExperimentalAPI(jsonStr);
    }

    /**
     * 设置直播录制回调
     *
     * @param videoRecordListener
     */
    public void setVideoRecordListener(final TXRecordCommon.ITXVideoRecordListener videoRecordListener) {
        txLivePlayer.setVideoRecordListener(videoRecordListener);
    }

    /**
     * 开始录制直播流
     *
     * @param type
     * @return
     */
    public int startRecord(final int type) {
        return txLivePlayer.startRecord(type);
    }

    /**
     * 停止录制直播流
     *
     * @return
     */
    public int stopRecord() {
        return txLivePlayer.stopRecord();
    }

    /**
     * 截屏，截取当前的视频画面
     *
     * @param listener
     */
    public void snapshot(final IMLiveSnapshotListener listener) {
        // Same null-or-adapter pattern: the adapter passes the captured Bitmap straight to the
        // MLive listener.
        txLivePlayer.snapshot(listener == null ? null : new TXLivePlayer.ITXSnapshotListener() {
            @Override
            public void onSnapshot(Bitmap bitmap) {
                listener.onSnapshot(bitmap);
            }
        });
    }

    /**
     * 添加视频数据缓冲区
     *
     * @return
     */
    public boolean addVideoRawData(byte[] data) {
        return txLivePlayer.addVideoRawData(data);
    }

    /**
     * 设置自定义视频渲染回调
     *
     * @param listener
     */
    public void setVideoRawDataListener(final IMLiveVideoRawDataListener listener) {
        // The adapter forwards the buffer with its length and frame size unchanged.
        txLivePlayer.setVideoRawDataListener(listener == null ? null : new TXLivePlayer.ITXVideoRawDataListener() {
            @Override
            public void onVideoRawDataAvailable(byte[] data, int length, int width, int height) {
                listener.onVideoRawDataAvailable(data, length, width, height);
            }
        });
    }

    /**
     * 设置PCM音频数据采样回调
     *
     * @param listener
     */
    public void setAudioRawDataListener(final IMLiveAudioRawDataListener listener) {
        // One adapter forwards both PCM buffers and format changes (sample rate, channels, bits)
        // to the same MLive listener.
        txLivePlayer.setAudioRawDataListener(listener == null ? null : new TXLivePlayer.ITXAudioRawDataListener() {
            @Override
            public void onPcmDataAvailable(byte[] buf, long timestamp) {
                listener.onPcmDataAvailable(buf, timestamp);
            }

            @Override
            public void onAudioInfoChanged(int sampleRate, int channels, int bits) {
                listener.onAudioInfoChanged(sampleRate, channels, bits);
            }
        });
    }

    /**
     * 准备时移直播的playURL，开始播放
     *
     * @param playURL  播放地址
     * @param domainID 时移服务域名ID
     * @return
     */
    public int prepareLiveSeek(final String playURL, final int domainID) {
        return txLivePlayer.prepareLiveSeek(playURL, domainID);
    }

    /**
     * 时移直播跳转
     *
     * @param timestamp 直播时移开始时间
     */
    public void seek(final int timestamp) {
        txLivePlayer.seek(timestamp);
    }

    /**
     * 恢复时移直播至正常直播状态
     *
     * @return
     */
    public int resumeLive() {
        return txLivePlayer.resumeLive();
    }

    /**
     * 截屏回调
     */
    public interface IMLiveSnapshotListener {
        /**
         * Implemented by callers of snapshot, which wraps it in the SDK snapshot listener.
         */
        void onSnapshot(Bitmap bitmap);
    }

    /**
     * PCM音频数据采样回调
     */
    public interface IMLiveAudioRawDataListener {
        void onPcmDataAvailable(byte[] pcmByteBuffer, long timestamp);

        void onAudioInfoChanged(int sampleRate, int channels, int bits);
    }

    /**
     * 自定义视频渲染回调
     */
    public interface IMLiveVideoRawDataListener {
        void onVideoRawDataAvailable(byte[] data, int length, int width, int height);
    }

    /**
     * 音量大小提示
     */
    public interface IMLiveAudioVolumeEvaluationListener {
        void onAudioVolumeEvaluationNotify(int volume);
    }

}
