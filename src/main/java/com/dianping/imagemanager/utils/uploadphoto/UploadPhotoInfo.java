/*
 * Holds the state of one photo upload: source details such as path, URI, size and location,
 * processing options, and the result keys and error fields. isSuccess relies on getUploadPhotoKey,
 * which prefers the dark-watermark URL over photoKey. clone copies each field by assignment, so
 * reference fields like imageUri and originalType are shared with the copy.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.text.TextUtils;

import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.ImageUri;
import com.meituan.android.paladin.b;

public class UploadPhotoInfo implements Cloneable {
    public String photoUrl;
    public String photoKey;
    public String darkWatermarkPhotoUrl;
    public int width = 0;
    public int height = 0;
    public String originalPath;
    public ImageUri imageUri;
    public int originalWidth;
    public int originalHeight;
    public String latitude;
    public String longitude;
    public long fileSize = 0;
    @Deprecated
    public boolean isFromAppCamera;
    public String fileTypeExtension = "jpg";
    //原始图片的图片格式
    public ImageTypeHelper.ImageType originalType;

    public int uploadProcessOption;
    //是否是使用原始文件而非处理后的图片上传，只有标记为 false 时才使用处理后的图片
    public boolean uploadWithOriginalFile;
    // 上传结果
    public int errorCode = 0;
    public String errorMsg = "";

    static {
        b.a("432025fc7c8e6f51997f88020d961b7d");
    }

    /**
     * Success is judged only by having a non-empty upload key. errorCode and errorMsg are not
     * consulted, so a nonzero errorCode with photoKey set still counts as success.
     */
    public boolean isSuccess() {
        return !TextUtils.isEmpty(getUploadPhotoKey());
    }

    /***
     * 获取最终上传结果,有暗水印图取暗水印图，无暗水印图降级取原图
     */
    public String getUploadPhotoKey() {
        // TextUtils.isEmpty treats null and "" alike. For example, darkWatermarkPhotoUrl "" with
        // photoKey "k" returns "k", and both null returns null.
        return !TextUtils.isEmpty(darkWatermarkPhotoUrl) ? darkWatermarkPhotoUrl : photoKey;
    }

    @Override
    public UploadPhotoInfo clone() {
        // Builds a fresh object instead of calling super.clone(), so any field added to the class
        // must also be copied here or the clone keeps its default value.
        UploadPhotoInfo UploadPhotoInfo = new UploadPhotoInfo();
        UploadPhotoInfo.photoUrl = this.photoUrl;
        UploadPhotoInfo.photoKey = this.photoKey;
        UploadPhotoInfo.darkWatermarkPhotoUrl = this.darkWatermarkPhotoUrl;
        UploadPhotoInfo.width = this.width;
        UploadPhotoInfo.height = this.height;
        UploadPhotoInfo.originalPath = this.originalPath;
        UploadPhotoInfo.imageUri = this.imageUri;
        UploadPhotoInfo.originalWidth = this.originalWidth;
        UploadPhotoInfo.originalHeight = this.originalHeight;
        UploadPhotoInfo.latitude = this.latitude;
        UploadPhotoInfo.longitude = this.longitude;
        UploadPhotoInfo.fileSize = this.fileSize;
        UploadPhotoInfo.isFromAppCamera = this.isFromAppCamera;
        UploadPhotoInfo.fileTypeExtension = this.fileTypeExtension;
        UploadPhotoInfo.originalType = this.originalType;
        UploadPhotoInfo.uploadProcessOption = this.uploadProcessOption;
        UploadPhotoInfo.uploadWithOriginalFile = this.uploadWithOriginalFile;
        UploadPhotoInfo.errorCode = this.errorCode;
        UploadPhotoInfo.errorMsg = this.errorMsg;
        return UploadPhotoInfo;
    }
}
