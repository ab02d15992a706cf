/*
 * Uploader whose tasks authenticate with a fixed token string and client id instead of a
 * signature. The base class gets a null identifier. Each task's doUpload sends path, bucket,
 * client id and token through the token form of the upload call, with null in the identifier
 * position.
 */
package com.dianping.bizcomponent.photoselect.upload;

import com.dianping.imagemanager.utils.uploadphoto.MTChannelUploader;
import com.dianping.imagemanager.utils.uploadphoto.UploadPhotoInfo;
import com.dianping.imagemanager.utils.uploadphoto.UploadPhotoListener;
import com.meituan.android.paladin.b;

class TokenUploader extends BaseImageUploader<TokenUploader.TokenUploadTask> {

    private String mToken;
    private String mClientId;

    static {
        b.a("6754fb1e02cd3cedea35f35fc1fff679");
    }

    TokenUploader(String bucket, String token, String clientId) {
        // A null identifier is passed on; doUpload below ignores its identifier parameter.
        super(bucket, null);
        mToken = token;
        mClientId = clientId;
    }

    @Override
    protected TokenUploadTask createUploadTask(int batchIndex, int taskIndex, int pathIndex, IUploadListener listener,
        InternalUploadProcessListener internalListener) {
        TokenUploadTask task = new TokenUploadTask(batchIndex, taskIndex, pathIndex, listener, internalListener);
        // Set before execute runs, since startUploadTasks calls createUploadTask just before
        // executing the task.
        task.init(mToken, mClientId);
        return task;
    }

    static class TokenUploadTask extends UploadTask {

        private String mToken;
        private String mClientId;

        TokenUploadTask(int batchIndex, int taskIndex, int pathIndex, IUploadListener listener, InternalUploadProcessListener internalListener) {
            super(batchIndex, taskIndex, pathIndex, listener, internalListener);
        }

        void init(String token, String clientId) {
            mToken = token;
            mClientId = clientId;
        }

        @Override
        UploadPhotoInfo doUpload(String path, String identifier, String bucket, UploadPhotoListener listener) {
            return MTChannelUploader.uploadPhoto(path, null, listener, bucket, mClientId, mToken);
        }

    }

}
