package com.tencent.qcloud.ugc;

import android.content.Context;

import com.tencent.qcloud.ugc.impl.TVCUploadInfo;

import java.io.File;

/**
 * Stand-in for the Tencent cloud video-upload SDK (vendor SDK, absent here). The vendor's video
 * cloud can't be reached from this build, so an upload is checked and then reported failed, on a
 * worker thread as the SDK reports: a missing file with 1001, any other with 1003 (no cloud).
 */
public class TVCClient {
    public static final int ERR_FILE_NOT_FOUND = 1001;
    public static final int ERR_NO_CLOUD = 1003;

    public TVCClient(Context context, String secretId, String signature, int timeoutSeconds) {
    }

    public void uploadVideo(final TVCUploadInfo info, final TVCUploadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (info.getFilePath() == null || !new File(info.getFilePath()).isFile()) {
                    listener.onFailed(ERR_FILE_NOT_FOUND, "file not found: " + info.getFilePath());
                } else {
                    listener.onFailed(ERR_NO_CLOUD, "no video cloud in this build");
                }
            }
        }, "tvc-upload").start();
    }
}
