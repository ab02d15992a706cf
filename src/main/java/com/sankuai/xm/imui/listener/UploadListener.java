/*
 * Callbacks for one upload, identified by uuid: progress, success URL, or failure.
 */
package com.sankuai.xm.imui.listener;

public interface UploadListener {
    void onSuccess(String uuid, String url);
    void onProgress(String uuid, int percent);
    void onFailure(String uuid, int errorCode, String reason);
}
