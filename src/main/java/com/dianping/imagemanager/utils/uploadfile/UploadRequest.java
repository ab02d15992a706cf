/*
 * Holds an upload's destination, MSS credentials and listener, filled in only through Builder
 * since the constructor is private; isValid() requires bucket and all three credentials, while
 * host is not checked.
 */
package com.dianping.imagemanager.utils.uploadfile;

import android.text.TextUtils;

public class UploadRequest {

    String host;

    String bucket;

    String accessKey;

    String signature;

    String policy;

    UploadListener listener;

    /**
     * Defaults to true; UploadDispatcher reads it to decide whether to post callbacks to the main
     * looper.
     */
    boolean mainThreadCallback = true;

    static {
        com.meituan.android.paladin.b.a("324f2755596ed2bb2f9efaad0db68b9b");
    }

    private UploadRequest() {
    }

    @Override
    public String toString() {
        return super.toString()
            + " host=" + host
            + " bucket=" + bucket
            + " accessKey=" + accessKey
            + " signature=" + signature
            + " policy=" + policy;
    }

    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so an unset field fails the check.
        return !TextUtils.isEmpty(bucket) && !TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(signature) && !TextUtils.isEmpty(policy);
    }

    /**
     * build() returns the same instance each time, so setters called after build() still change
     * the request already handed out.
     */
    public static class Builder {
        private final UploadRequest request;

        public Builder() {
            request = new UploadRequest();
        }

        public Builder setHostAndBucket(String host, String bucket) {
            request.host = host;
            request.bucket = bucket;
            return this;
        }

        /**
         * MSS上传授权参数
         *
         * @param accessKey 授权参数
         * @param signature 授权参数
         * @param policy    授权参数
         */
        public Builder setCredentials(String accessKey, String signature, String policy) {
            request.accessKey = accessKey;
            request.signature = signature;
            request.policy = policy;
            return this;
        }

        public Builder setListener(UploadListener listener, boolean mainThreadCallback) {
            request.listener = listener;
            request.mainThreadCallback = mainThreadCallback;
            return this;
        }

        public UploadRequest build() {
            return request;
        }
    }
}
