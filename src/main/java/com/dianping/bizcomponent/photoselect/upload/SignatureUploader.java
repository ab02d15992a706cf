/*
 * Uploader whose tasks authenticate with a signature, an expiry time and a valid life time fixed
 * when the uploader is built. createUploadTask passes those three values to each new task through
 * init. The task's doUpload then builds an upload token from them and sends the file with the
 * identifier and bucket supplied by the base class.
 */
package com.dianping.bizcomponent.photoselect.upload;

import com.dianping.imagemanager.utils.uploadphoto.MTChannelUploader;
import com.dianping.imagemanager.utils.uploadphoto.UploadPhotoInfo;
import com.dianping.imagemanager.utils.uploadphoto.UploadPhotoListener;
import com.dianping.imagemanager.utils.uploadphoto.UploadToken;
import com.meituan.android.paladin.b;

class SignatureUploader extends BaseImageUploader<SignatureUploader.SignatureTask> {

    private String mSignature;
    private long mExpiredTime;
    private long mValidLifeTime;

    static {
        b.a("8388a89f111f3ad5ba6ac9875f460bf0");
    }

    SignatureUploader(String bucket, String identifier, String signature, long expiredTime, long validLifeTime) {
        super(bucket, identifier);
        mSignature = signature;
        mExpiredTime = expiredTime;
        mValidLifeTime = validLifeTime;
    }

    @Override
    protected SignatureTask createUploadTask(int batchIndex, int taskIndex, int pathIndex, IUploadListener listener,
        InternalUploadProcessListener internalListener) {
        SignatureTask task = new SignatureTask(batchIndex, taskIndex, pathIndex, listener, internalListener);
        // init runs here, before the base class executes the task, so doUpload sees the values.
        task.init(mSignature, mExpiredTime, mValidLifeTime);
        return task;
    }

    static class SignatureTask extends UploadTask {

        private String mSignature;
        private long mExpiredTime;
        private long mValidLifeTime;

        SignatureTask(int batchIndex, int taskIndex, int pathIndex, IUploadListener listener, InternalUploadProcessListener internalListener) {
            super(batchIndex, taskIndex, pathIndex, listener, internalListener);
        }

        void init(String signature, long expiredTime, long validLifeTime) {
            mSignature = signature;
            mExpiredTime = expiredTime;
            mValidLifeTime = validLifeTime;
        }

        @Override
        UploadPhotoInfo doUpload(String path, String identifier, String bucket, UploadPhotoListener listener) {
            // A new token object is created for each upload from the same three stored values.
            return MTChannelUploader.uploadPhoto(path, identifier,
                listener, bucket, new UploadToken(mSignature, mExpiredTime, mValidLifeTime));
        }

    }

}
