/*
 * Carries the outcome of one upload: the stored key and URL, the optional processed-image URL,
 * success and error details, and the size, format and retry data filled in along the way. getUrl
 * and hasPhotoUrl pick the URL callers should use, and copy and clone produce field-by-field
 * duplicates.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.text.TextUtils;

import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.ImageUri;
import com.meituan.android.paladin.PaladinResources;

/**
 * 封装图片上传返回的结果
 *
 */
public class UploadResult implements Cloneable {
    /**
     * 图片桶Key，即原图
     */
    public String photoKey;
    /**
     * 图片桶URL
     */
    public String photoUrl;
    /**
     * 图片动态处理后URL
     */
    public String watermarkUrl;
    /**
     * 是否上传成功
     */
    public boolean uploaded;
    /**
     * 上传失败时，返回的错误信息
     */
    public String errorMessage;
    /**
     * 上传时传入的URI
     */
    public ImageUri imageUri;
    /**
     * 最终图片的宽度
     */
    public int width;
    /**
     * 最终图片的高度
     */
    public int height;
    /**
     * 参与上传图片的来源URL
     */
    public String sourceUrl;
    /**
     * 参与上传图片的本地路径
     */
    public String localPath;
    /**
     * 动态处理类型（dgType）
     */
    public int dgType = 0;
    /**
     * 动态处理模式（dgMode）
     */
    public int dgMode = 0;
    /**
     * 上传花费的时间
     */
    public long uploadTime = 0;
    /**
     * 最后所使用的图片格式
     */
    public String format = "jpg";
    /**
     * 上传过程中图片的类型
     */
    public ImageTypeHelper.ImageType imageType;
    /**
     * 最终上传给平台的图片大小
     */
    public int fileSize;
    /**
     * 是否在上传之前经过了压缩
     */
    @Deprecated
    public boolean compressed;
    /**
     * 当前的重试次数
     */
    public int retryCount = 0;
    /**
     * 调用方所附带的tag
     */
    public String tag = "";

    static {
        PaladinResources.record("432025fc7c8e6f51997f88020d961b7d");
    }

    /**
     * Delegates to copy instead of super.clone, so it never actually throws
     * CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * True when either the processed-image URL or the photo key is non-empty.
     */
    public boolean hasPhotoUrl() {
        return !TextUtils.isEmpty(getUrl());
    }

    /**
     * 优先返回动态处理图片的URL
     * @return 返回成员信息 watermarkUrl 或者 photoKey
     */
    public String getUrl(){
        // The processed-image URL wins whenever it is non-empty; otherwise photoKey is returned,
        // which may be null.
        return !TextUtils.isEmpty(watermarkUrl) ? watermarkUrl : photoKey;
    }

    /**
     * Shallow copy: strings and primitives are copied, while imageUri and imageType refer to the
     * same objects as the source.
     */
    public UploadResult copy() {
        UploadResult ret = new UploadResult();
        ret.photoUrl = this.photoUrl;
        ret.photoKey = this.photoKey;
        ret.watermarkUrl = this.watermarkUrl;
        ret.dgType = this.dgType;
        ret.dgMode = this.dgMode;
        ret.errorMessage = this.errorMessage;
        ret.imageUri = this.imageUri;
        ret.width = this.width;
        ret.height = this.height;
        ret.sourceUrl = this.sourceUrl;
        ret.localPath = this.localPath;
        ret.uploadTime = this.uploadTime;
        ret.compressed = this.compressed;
        ret.format = this.format;
        ret.imageType = this.imageType;
        ret.fileSize = this.fileSize;
        ret.uploaded = this.uploaded;
        ret.retryCount = this.retryCount;
        ret.tag = this.tag;
        return ret;
    }
}
