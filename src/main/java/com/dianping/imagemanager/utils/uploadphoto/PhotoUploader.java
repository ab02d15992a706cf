package com.dianping.imagemanager.utils.uploadphoto;

import com.meituan.android.paladin.PaladinResources;

/**
 * Static entry points; every call goes through the one shared ExtraStorageUploadService instance.
 */
public class PhotoUploader {
    static {
        PaladinResources.record("4f3c0907974fc1b24730859f1383ee48");
    }

    /**
     * 使用一次性签名上传
     * @param filePath          需要上传的文件路径
     * @param listener          上传进度监视器
     * @param workDir           需要上传到的桶路径
     * @param signatureProvider  上传token，用于图片上传的鉴权
     */
    public static UploadResult uploadWithSignature(String filePath, String storagePath, UploadListener listener, String workDir, UploadSignature signatureProvider) {
        // storagePath is passed on as the task's file name, and workDir becomes the bucket path in
        // the URL. No fetcher is set, so an invalid signature works only if a valid one is already
        // cached for workDir.
        return ExtraStorageUploadService.getInstance().uploadWithSignature(filePath, storagePath, listener, workDir, signatureProvider);
    }
    /**
     * 使用 client-id 与 token 上传
     * @param filePath      需要上传的文件路径
     * @param listener      上传进度监视器
     * @param workDir       需要上传到的桶路径
     * @param clientId      上传时所使用身份的id
     * @param token         上传时所使用身份的token
     */
    public static UploadResult uploadWithClientToken(String filePath, String storagePath, UploadListener listener, String workDir, String clientId, String token) {
        // finalName is null here, so the multipart body carries no "filename" field.
        return ExtraStorageUploadService.getInstance().uploadWithClientToken(filePath, storagePath, listener, workDir, clientId, token, null);
    }
    /**
     * 按上传配置上传
     * @param filePath      需要上传的文件路径
     * @param config        上传配置，包含签名、监听器、平台参数等
     * @return              上传结果，包含图片链接等信息
     */
    public static UploadResult upload(String filePath, UploadConfig config) {
        return ExtraStorageUploadService.getInstance().upload(filePath, config);
    }
}
