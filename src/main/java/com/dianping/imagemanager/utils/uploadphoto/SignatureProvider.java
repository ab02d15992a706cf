/*
 * Declares one method that supplies an UploadSignature for uploads.
 */
package com.dianping.imagemanager.utils.uploadphoto;

/**
 * 获取上传所需signature的接口
 */
public interface SignatureProvider {
    public UploadSignature getSignature();
}
