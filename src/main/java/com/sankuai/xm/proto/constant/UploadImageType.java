/*
 * Byte-sized image upload choices, running from none (0) through compressed (1) to original (2).
 */
package com.sankuai.xm.proto.constant;

public class UploadImageType {
    // 不上传
    public static final byte UPLOAD_IMAGE_TYPE_NONE = 0;
    // 上传压缩图片
    public static final byte UPLOAD_IMAGE_TYPE_COMPRESS = 1;
    // 上传原图
    public static final byte UPLOAD_IMAGE_TYPE_ORIGIN = 2;
}
