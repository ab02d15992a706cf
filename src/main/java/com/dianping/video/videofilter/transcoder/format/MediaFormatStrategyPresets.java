package com.dianping.video.videofilter.transcoder.format;

import com.meituan.android.paladin.b;

/**
 * Static factories only. Every call builds a new strategy instance, and nothing is cached or
 * shared between callers.
 */
public class MediaFormatStrategyPresets {
    static {
        b.a("7fb4767a412a57405097d4bee48d7293");
    }
    /**
     * The private constructor keeps the class from being instantiated, so callers must go through
     * the static factories.
     */
    private MediaFormatStrategyPresets() {
    }

    /**
     * 不改变分辨率的压缩策略
     */
    public static MediaFormatStrategy createExportPresetNoSizeStategy() {
        return new ExportPresetNoSizeStrategy();
    }

    /**
     * 分辨率960*540
     */
    public static MediaFormatStrategy createExportPreset960x540Strategy() {
        return new ExportPreset960x540Strategy();
    }

    /**
     * 分辨率1280*720
     */
    public static MediaFormatStrategy createExportPreset1280x720Strategy() {
        return new ExportPreset1280x720Strategy();
    }

    /**
     * 按照输入大小进行压缩
     * @param resolutionFactorX 宽分辨率压缩因子
     * @param resolutionFactorY 高分辨率压缩因子
     */
    public static MediaFormatStrategy createExportPresetXxYStategy(int resolutionFactorX, int resolutionFactorY) {
        // Unlike the three-argument overload below, no bitrate is passed here.
        return new ExportPresetXxYStrategy(resolutionFactorX, resolutionFactorY);
    }

    /**
     * 按照输入大小进行压缩，码率自定义
     * @param resolutionFactorX 宽分辨率压缩因子
     * @param resolutionFactorY 高分辨率压缩因子
     * @param bitrate 码率
     */
    public static MediaFormatStrategy createExportPresetXxYStategy(int resolutionFactorX, int resolutionFactorY, int bitrate) {
        return new ExportPresetXxYStrategy(resolutionFactorX, resolutionFactorY, bitrate);
    }


    /**
     * 分辨率640*360
     */
    public static MediaFormatStrategy createExportPreset640x360Strategy() {
        return new ExportPreset640x360Strategy();
    }

    /**
     * 按照输入的宽高进行压缩，码率自定义
     * @param width 宽
     * @param height 高
     * @param bitrate 码率
     */
    public static MediaFormatStrategy createExoprtPresetWxHStategy(int width, int height, int bitrate) {
        return new ExportPresetWxHStrategy(width, height, bitrate);
    }

    /**
     * 按照输入的宽高进行压缩，码率自定义
     * @param width 宽
     * @param height 高
     * @param bitrate 码率
     * @param forcePramas 是否强制使用输入参数
     */
    public static MediaFormatStrategy createExoprtPresetWxHStategy(int width, int height, int bitrate, boolean forcePramas) {
        // forcePramas is handed to the strategy unchanged, and the three-argument overload above
        // does not pass it.
        return new ExportPresetWxHStrategy(width, height, bitrate, forcePramas);
    }
}
