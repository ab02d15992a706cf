/*
 * Holds the parameters for one config-driven upload: storage path and business key, signature or
 * client-token credentials, listener, compression flag, and processing size and watermark values.
 * It is built only through Builder, and ExtraStorageUploadService.createTask reads the
 * package-private fields directly.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.meituan.android.paladin.PaladinResources;

/**
 * 上传任务的参数封装
 *
 */
public class UploadConfig {

    String storagePath;
    String bizKey;

    /**
     * Stays false unless withSignature is called, and false selects the client-token task.
     */
    boolean useSignature = false;
    UploadSignature token;
    SignatureProvider tokenFetcher;

    String clientId;
    String accessToken;
    String fileName;

    UploadListener listener;
    boolean compressEnabled;

    String resizeMode;
    int width, height, dgMode, dgType;

    /**
     * Passed as the priority to uploadWithPriority; 0 unless changed within the package.
     */
    int startTime = 0;

    static {
        PaladinResources.record("f02e43c86d8599dab29d08cb909b0c43");
    }

    private UploadConfig() {
    }

    public static class Builder {
        /**
         * build returns this same instance every time, so builder calls made after build still
         * change a config already handed out.
         */
        private final UploadConfig config = new UploadConfig();

        /**
         * 构造器
         * @param storagePath 需要上传到的桶路径
         * @param bizKey 业务KEY
         */
        public Builder(String storagePath, String bizKey) {
            config.storagePath = storagePath;
            config.bizKey = bizKey;
            // dgType and dgMode default to the environment's global maximum upload width and
            // height; createTask passes them to setMaxSize.
            config.dgType = IMUploadEnvironment.getInstance().globalMaxUploadWidth;
            config.dgMode = IMUploadEnvironment.getInstance().globalMaxUploadHeight;
        }

        /**
         * 设置签名
         * @param signatureProvider 上传签名
         */
        public Builder withSignature(UploadSignature signatureProvider) {
            // Setting a null signature still turns on signature mode, which then falls back to the
            // provider held in tokenFetcher.
            config.token = signatureProvider;
            config.useSignature = true;
            return this;
        }

        /**
         * 设置监听器
         * @param listener 上传进度和结果的监听器
         */
        public Builder withListener(UploadListener listener) {
            config.listener = listener;
            return this;
        }

        /**
         * 设置是否压缩
         * @param withCompress 是否压缩
         */
        public Builder withCompress(boolean withCompress) {
            config.compressEnabled = withCompress;
            return this;
        }

        /**
         * 设置动态处理参数
         * @param width         dgType
         * @param height        dgMode
         * @param resizeMode    水印id（dgType为0时）或水印文字
         */
        public Builder withSize(int width, int height, String resizeMode) {
            // These become the task's dgType, dgMode and watermark through setWatermark, separate
            // from the dgType and dgMode fields above.
            config.width = width;
            config.height = height;
            config.resizeMode = resizeMode;
            return this;
        }

        public UploadConfig build() {
            return config;
        }
    }
}
