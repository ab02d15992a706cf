/*
 * Collects upload settings through a Builder and hands them to
 * MTUploadPhotoService.buildUploadPhotoTask, which reads the package-private fields directly. The
 * token setters decide the protocol: the V1 setters set isV1 to true and setUploadTokenV2 sets it
 * to false, so the last one called wins. A config with no token setter stays on V2. Size limits
 * start from the environment's global maximums, and processOption starts at
 * PROCESS_FORCE_TO_STATIC.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.meituan.android.paladin.b;

public class MTUploadPhotoConfig {
    //配置开关
    public static final int PROCESS_FORCE_TO_STATIC = 0;//强制静态和【去GIF】配置在一起
    public static final int PROCESS_ALLOW_GIF = 1;//允许gif
    public static final int NO_PROCESS = 2;//不操作

    /**
     * Defaults to false, which buildUploadPhotoTask treats as a V2 upload.
     */
    boolean isV1;
    int processOption = PROCESS_FORCE_TO_STATIC;//默认开启【去GIF】
    String bucket;
    UploadToken uploadToken;
    UploadTokenParser uploadTokenParser;
    String clientId;
    String userToken;
    String customizeFilename;

    UploadPhotoListener uploadPhotoListener;
    String user;
    int maxWidth;
    int maxHeight;

    boolean disableExifProcess;
    int dgWatermarkType;
    int dgWatermarkMode;
    String dgWatermarkResource;

    static {
        b.a("f02e43c86d8599dab29d08cb909b0c43");
    }

    /**
     * Private, so instances come only from Builder.
     */
    private MTUploadPhotoConfig() {
    }

    public static class Builder {
        /**
         * build() returns this same object every time, so setters called after build() also change
         * any config already handed out.
         */
        private final MTUploadPhotoConfig instance = new MTUploadPhotoConfig();

        public Builder(String bucket, String user) {
            this.instance.bucket = bucket;
            this.instance.user = user;
            // Read once when the builder is created; setMaxSize overrides both values.
            this.instance.maxWidth = IMUploadEnvironment.getInstance().globalMaxUploadWidth;
            this.instance.maxHeight = IMUploadEnvironment.getInstance().globalMaxUploadHeight;
        }

        public Builder setUploadTokenV1(UploadToken uploadToken) {//1.0
            this.instance.uploadToken = uploadToken;
            this.instance.isV1 = true;
            return this;
        }

        /**
         * Builds a new UploadToken from the three values instead of taking a prebuilt one.
         */
        public Builder setUploadTokenV1(String signature, long acquiredTime, long lifeTimeInMillis) {//1.0
            this.instance.uploadToken = new UploadToken(signature, acquiredTime, lifeTimeInMillis);
            this.instance.isV1 = true;
            return this;
        }

        /**
         * If a token was also set through setUploadTokenV1, buildUploadPhotoTask uses that token
         * and drops this parser.
         */
        public Builder setUploadTokenParser(UploadTokenParser uploadTokenParser) {//1.0
            this.instance.uploadTokenParser = uploadTokenParser;
            this.instance.isV1 = true;
            return this;
        }

        public Builder setUploadTokenV2(String clientId, String userToken) {//2.0
            this.instance.clientId = clientId;
            this.instance.userToken = userToken;
            this.instance.isV1 = false;
            return this;
        }

        public Builder setUploadPhotoListener(UploadPhotoListener uploadPhotoListener) {
            this.instance.uploadPhotoListener = uploadPhotoListener;
            return this;
        }

        /**
         * Only the V2 task sends this; V1 tasks are always created with a null filename.
         */
        public Builder customizeFilename(String customizeFilename) {
            this.instance.customizeFilename = customizeFilename;
            return this;
        }

        public Builder setMaxSize(int maxWidth, int maxHeight) {
            this.instance.maxWidth = maxWidth;
            this.instance.maxHeight = maxHeight;
            return this;
        }

        public Builder disableExifProcess(boolean disable) {
            instance.disableExifProcess = disable;
            return this;
        }

        /**
         * Takes one of the PROCESS_* constants; uploadPhoto(filePath, config) passes it to the
         * task's upload call.
         */
        public Builder setProcessOption(int processOption) {
            instance.processOption = processOption;
            return this;
        }

        /**
         * 设置上传时带上参数，水印由服务器进行加工
         * @param dgWatermarkType 参数类型：0-水印模板id; 其他-水印文案
         * @param dgWatermarkMode 水印模式
         * @param dgWatermarkResource 类型为0时是水印模板的id，否则是水印文案
         */
        public Builder setDarkWatermarkParams(int dgWatermarkType, int dgWatermarkMode, String dgWatermarkResource) {
            instance.dgWatermarkType = dgWatermarkType;
            instance.dgWatermarkMode = dgWatermarkMode;
            instance.dgWatermarkResource = dgWatermarkResource;
            return this;
        }

        public MTUploadPhotoConfig build() {
            return this.instance;
        }
    }
}
