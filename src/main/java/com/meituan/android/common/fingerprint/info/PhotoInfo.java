package com.meituan.android.common.fingerprint.info;

/**
 * Metadata for one image; the camera settings are kept as text.
 */
public class PhotoInfo {

    public String model; //手机型号
    public String make; //手机品牌

    public String resolution;// 图片分辨率
    public long size;// 图片大小
    public String name; // 图片名

    public long shootTime; // 照片拍摄时间
    public long modifyTime; // 照片最后修改时间

    public String focal; // 焦距
    public String aperture; // 光圈
    public String iso; // 敏感度
    public String exposure; // 曝光
}
