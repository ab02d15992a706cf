/*
 * Wraps one TXLivePusher behind a single shared instance and forwards almost every call to it, so
 * callers configure, preview, push, record and apply audio or beauty effects through one object.
 * getInstance builds that instance from the context given on the first call, and every later call
 * returns the same object whatever context it receives. Most methods pass their arguments straight
 * to the wrapped pusher and return its result unchanged. setConfig and getBeautyManager are
 * different: setConfig unwraps the config first, and getBeautyManager wraps the SDK object once
 * and caches the wrapper. The nested interfaces extend the SDK's own callback types, so their
 * implementations can be handed to the matching setters as they are.
 */
package com.dianping.live.live.mrn;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import com.meituan.android.paladin.b;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.ugc.TXRecordCommon;

/**
 * 直播的推流器
 */

public class MLivePusher {
    /**
     * Shared by every getInstance caller; assigned on the first call and never cleared or
     * reassigned by this class.
     */
    private static MLivePusher mLivePusher;
    /**
     * The SDK pusher that every forwarding method uses; created once in the constructor and never
     * replaced, so a setting made through one method is seen by the others.
     */
    private TXLivePusher txLivePusher;
    /**
     * Null until getBeautyManager first runs; after that it holds the one wrapper that every later
     * call returns.
     */
    private MLiveBeautyManager mLiveBeautyManager;

    //视频流处理接口1：YUV
    public static final int YUV_420SP = 1;
    //视频流处理接口1：YUV_COLOR
    public static final int YUV_420YpCbCr = 2;
    //视频流处理接口1：YUV
    public static final int YUV_420P = 3;
    //视频流处理接口2：RGB
    public static final int RGB_BGRA = 4;
    //视频流处理接口2：RGB
    public static final int RGB_RGBA = 5;

    static {
        b.a("c76343d3fa49969734bc27c4bf469a39");
    }

    /**
     * Private, so instances come only from getInstance; the context goes straight to the SDK
     * pusher's constructor.
     */
    private MLivePusher(Context context){
        this.txLivePusher=new TXLivePusher(context);
    }

    /**
     * Example: getInstance(a) followed by getInstance(b) returns the object built from a both
     * times, because the null check below passes only while no instance exists.
     */
    public static MLivePusher getInstance(Context context){
        if(mLivePusher==null){
            mLivePusher=new MLivePusher(context);
        }
        return mLivePusher;
    }

    /**
     * 设置配置
     * @param config
     */
    public void setConfig(MLivePushConfig config){
        // Passes the SDK config held inside the wrapper, not the wrapper itself; a null config
        // throws NullPointerException here before the pusher is touched.
        this.txLivePusher.setConfig(config.getTxLivePushConfig());
    }

    /**
     * 设置事件回调
     * @param listener
     */
    public void setPushListener(MLivePusherListener listener){
        // The SDK accepts the listener as it is because MLivePusherListener extends
        // ITXLivePushListener.
        this.txLivePusher.setPushListener(listener);
    }

    /**
     * 启动本地摄像头预览
     * @param videoView
     */
    public void startCameraPreview(MLivePusherView videoView){
        this.txLivePusher.startCameraPreview(videoView);
    }

    /**
     * 停止摄像头预览
     * @param clearLastFrame
     */
    public void stopCameraPreview(boolean clearLastFrame){
        this.txLivePusher.stopCameraPreview(clearLastFrame);
    }

    /**
     * 开始推流
     * @param rtmpUrl
     * @return
     */
    public int startPusher(String rtmpUrl){
        // Returns the SDK's int result for the start call unchanged, so callers interpret it
        // themselves.
        return this.txLivePusher.startPusher(rtmpUrl);
    }

    /**
     * 停止推流
     */
    public void stopPusher(){
        this.txLivePusher.stopPusher();
    }

    /**
     * 开启全局录屏
     */
    public void startScreenCapture(){
        this.txLivePusher.startScreenCapture();
    }

    /**
     * 停止全局录屏
     */
    public void stopScreenCapture(){
        this.txLivePusher.stopScreenCapture();
    }

    /**
     * 暂停推流
     */
    public void pausePusher(){
        this.txLivePusher.pausePusher();
    }

    /**
     * 重启推流
     */
    public void resumePusher(){
        this.txLivePusher.resumePusher();
    }

    /**
     * 是否推流
     * @return
     */
    public boolean isPushing(){
        return this.txLivePusher.isPushing();
    }

    /**
     * 设置分辨率等视频编码参数
     * @param quality
     * @param adjustBitrate
     * @param adjustResolution
     */
    public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution){
        this.txLivePusher.setVideoQuality(quality,adjustBitrate,adjustResolution);
    }

    /**
     * 切换前置，后置摄像头
     */
    public void switchCamera(){
        this.txLivePusher.switchCamera();
    }

    /**
     * 是否开启镜像
     * @param isMirror
     * @return
     */
    public boolean setMirror(boolean isMirror){
        // The boolean comes straight from the SDK call; nothing is checked or stored here.
        return this.txLivePusher.setMirror(isMirror);
    }

    /**
     * 设置出图方向
     * @param rotation
     */
    public void setRenderRotation(int rotation){
        this.txLivePusher.setRenderRotation(rotation);
    }

    /**
     * 开启闪光灯
     * @param enable
     * @return
     */
    public boolean turnOnFlashLight(boolean enable){
        return this.txLivePusher.turnOnFlashLight(enable);
    }

    /**
     * 获取最大焦距
     * @return
     */
    public int getMaxZoom(){
        return this.txLivePusher.getMaxZoom();
    }

    /**
     * 采集时设置焦距
     * @param value
     * @return
     */
    public boolean setZoom(int value){
        return this.txLivePusher.setZoom(value);
    }

    /**
     * 调整曝光补偿
     */
    public void setExposureCompensation(float value){
        this.txLivePusher.setExposureCompensation(value);
    }

    /**
     * 获取美颜管理类
     * @return
     */
    public MLiveBeautyManager getBeautyManager(){
        // The SDK's beauty manager is fetched and wrapped only on the first call; later calls skip
        // this block and return the cached wrapper.
        if(mLiveBeautyManager==null){
            mLiveBeautyManager=new MLiveBeautyManager(this.txLivePusher.getBeautyManager());
        }
        return mLiveBeautyManager;
    }

    /**
     * 设置美颜风格及各项美颜级别
     * @param type
     * @param beautyLevel
     * @param whiteningLevel
     * @param ruddyLevel
     * @return
     */
    public boolean setBeautyFilter(int type, int beautyLevel, int whiteningLevel, int ruddyLevel){
        return this.txLivePusher.setBeautyFilter(type, beautyLevel, whiteningLevel, ruddyLevel);
    }

    /**
     * 设置LUT 素材图片，设置图片后，调整mixRatio，会将LUT滤镜效果与原画按照比例混合
     * @param bmp
     */
    public void setFilter(Bitmap bmp){
        this.txLivePusher.setFilter(bmp);
    }

    /**
     * 设置滤镜效果与原画的混合比例
     * @param ratio
     */
    public void setSpecialRatio(float ratio){
        this.txLivePusher.setSpecialRatio(ratio);
    }

    /**
     * 设置绿幕文件
     * @param file
     * @return
     */
    public boolean setGreenScreenFile(String file){
        return this.txLivePusher.setGreenScreenFile(file);
    }

    /**
     * 是否静音
     * @param isMute
     */
    public void setMute(boolean isMute){
        this.txLivePusher.setMute(isMute);
    }

    /**
     * 设置BGM状态回调
     * @param notify
     */
    public void setBGMNofify(OnBGMNotify notify){
        // OnBGMNotify here is this class's subtype of the SDK listener, so it is passed on without
        // adapting it.
        this.txLivePusher.setBGMNofify(notify);
    }

    /**
     * 播放背景音乐
     * @param path
     * @return
     */
    public boolean playBGM(String path){
        return this.txLivePusher.playBGM(path);
    }

    /**
     * 停止播放背景音乐
     * @return
     */
    public boolean stopBGM(){
        return this.txLivePusher.stopBGM();
    }

    /**
     * 暂停播放背景音乐
     * @return
     */
    public boolean pauseBGM(){
        return this.txLivePusher.pauseBGM();
    }

    /**
     * 重新播放BGM
     * @return
     */
    public boolean resumeBGM(){
        return this.txLivePusher.resumeBGM();
    }

    /**
     * 获取音乐文件的总时长
     * @param path
     * @return
     */
    public int getMusicDuration(String path){
        return this.txLivePusher.getMusicDuration(path);
    }

    /**
     * 设置BGM音量大小
     * @param volume
     * @return
     */
    public boolean setBGMVolume(float volume){
        return this.txLivePusher.setBGMVolume(volume);
    }

    /**
     * 设置人声音量大小
     * @param volume
     * @return
     */
    public boolean setMicVolume(float volume){
        return this.txLivePusher.setMicVolume(volume);
    }

    /**
     * 设置BGM音调
     * @param value
     */
    public void setBgmPitch(float value){
        this.txLivePusher.setBGMPitch(value);
    }

    /**
     * 设置混响效果
     * @param type
     */
    public void setReverb(int type){
        this.txLivePusher.setReverb(type);
    }

    /**
     * 设置变声接口
     * @param type
     */
    public void setVoiceChangerType(int type){
        this.txLivePusher.setVoiceChangerType(type);
    }

    /**
     * 设置录制回调
     * @param listener
     */
    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener){
        this.txLivePusher.setVideoRecordListener(listener);
    }

    /**
     * 开始视频录制
     * @param path
     * @return
     */
    public int startRecord(String path){
        // Returns the SDK's int result for starting the recording unchanged; nothing is tracked
        // locally.
        return this.txLivePusher.startRecord(path);
    }

    /**
     * 停止视频录制
     */
    public void stopRecord(){
        this.txLivePusher.stopRecord();
    }

    /**
     * 生成截图
     * @param listener
     */
    public void snapshot(IMLiveSnapshotListener listener){
        // IMLiveSnapshotListener extends the SDK snapshot listener, so the object is forwarded as
        // it is.
        this.txLivePusher.snapshot(listener);
    }

    /**
     * 自定义视频纹理传入推流对象
     * @param textureId
     * @param width
     * @param height
     * @return
     */
    public int sendCustomVideoTexture(int textureId,int width,int height){
        return this.txLivePusher.sendCustomVideoTexture(textureId, width, height);
    }

    /**
     * 自定义视频数据传入推流对象
     * @param i420Data
     * @param width
     * @param height
     * @param timestamp
     * @return
     */
    public int sendCustomVideoData(byte[] i420Data,int width,int height,int timestamp){
        // The frame bytes, size and timestamp go through untouched, and the SDK's int result is
        // returned as it is.
        return this.txLivePusher.sendCustomVideoData(i420Data, width, height, timestamp);
    }

    /**
     * 设置视频预处理回调
     * @param listener
     */
    public void setVideoProcessListener(final VideoCustomProcessListener listener){
        // Forwarded as the SDK's listener type, which this class's VideoCustomProcessListener
        // extends.
        this.txLivePusher.setVideoProcessListener(listener);
    }

    /**
     * 自定义音频数据传入推流对象（空实现）
     * @param pcmData
     */
    public void sendCustomPCMData(byte[] pcmData){

    }

    /**
     * 音频预处理接口
     * @param listener
     */
    public void setAudioProcessListener(final TXLivePusher.AudioCustomProcessListener listener){
        // The parameter is the SDK's own listener type, so any SDK AudioCustomProcessListener is
        // accepted, not only this class's subtype.
        this.txLivePusher.setAudioProcessListener(listener);
    }

    /**
     * 设置承载美颜等特效效果的 Surface。
     * @param surface
     */
    public void setSurface(Surface surface){
        this.txLivePusher.setSurface(surface);
    }

    /**
     * 设置SurfaceView 或 TextureView 尺寸大小，让 SDK 知晓尺寸的变化，
     * 以便更好地适配屏幕方向的变化和动态分辨率调整
     * @param width
     * @param height
     */
    public void setSurfaceSize(int width,int height){
        this.txLivePusher.setSurfaceSize(width,height);
    }

    /**
     * 设置对焦位置
     * @param x
     * @param y
     */
    public void setFocusPosition(float x,float y){
        this.txLivePusher.setFocusPosition(x,y);
    }

    /**
     * 发送自定义消息
     * @param data
     * @return
     */
    public boolean sendMessageEx(byte[] data){
        return this.txLivePusher.sendMessageEx(data);
    }

    /**
     * 发送自定消息到直播流中
     * @param msg
     */
    public void sendMessage(byte[] msg){
        this.txLivePusher.sendMessage(msg);
    }

    /**
     * 打印日志
     * @param message
     */
    public void onLogRecord(String message){
        this.txLivePusher.onLogRecord(message);
    }

    /**
     * 视频预处理回调
     */
    public interface VideoCustomProcessListener extends TXLivePusher.VideoCustomProcessListener {
        /**
         * Implementations are registered through setVideoProcessListener, which hands them to the
         * wrapped pusher unchanged.
         */
        void onDetectFacePoints(float[] points);

        int onTextureCustomProcess(int textureId, int width, int height);

        void onTextureDestoryed();
    }

    /**
     * 回调的PCM对象
     */
    public interface AudioCustomProcessListener extends TXLivePusher.AudioCustomProcessListener {

        /**
         * Implementations reach the pusher through setAudioProcessListener, whose parameter is the
         * SDK type this interface extends.
         */
        void onRecordPcmData(byte[] data, long timestamp, int sampleRate, int channels, int bitsPerSample);

        public void onRecordRawPcmData(byte[] data, long timestamp, int sampleRate, int channels, int bitsPerSample, boolean isPlaying);
    }

    /**
     * 背景音乐的播放进度和信息回调
     */
    public interface OnBGMNotify extends TXLivePusher.OnBGMNotify {
        /**
         * Registered through setBGMNofify, which forwards the object to the wrapped pusher
         * unchanged.
         */
        void onBGMStart();

        void onBGMProgress(long progress, long duration);

        void onBGMComplete(int errCode);
    }

    /**
     * 每次生成的一个截图
     */
    public interface IMLiveSnapshotListener extends TXLivePusher.ITXSnapshotListener {
        @Override
        void onSnapshot(Bitmap bitmap);
    }
}
