/*
 * Options for MediaPicker; a zero or null value means the setting is not sent to the pick screen.
 */
package com.sankuai.xm.integration.mediapicker;

/**
 * Description: 选择配置
 */
public class PickerOptions {
    /**
     * 最多允许选择的集合数
     */
    public int limit = 0;
    /**
     * 标题
     */
    public CharSequence title = null;
    /**
     * 最大普通图小程度
     */
    public long maxSizeNormalImage = 0;
    /**
     * 用来指定选取图片还是视频的集合
     */
    public String[] supportMediaTypes = null;
    /**
     * 保留字段，暂未使用
     */
    public boolean showCamera = false;

    static {
        com.meituan.android.paladin.b.a("8ee596ba1588583934551d60dfd1a1ec");
    }
}
