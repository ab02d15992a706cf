/*
 * Single-method contract for obtaining the token needed to upload images.
 */
package com.dianping.imagemanager.utils.uploadphoto;

public interface UploadTokenParser {
    /**
     * 获取上传图片所需的token。
     */
    public UploadToken requireToken();
}
