package com.sankuai.xm.ui.service;

/**
 * A chat screen's view of an attachment download: its progress, where it landed, or why it did not
 * (errCode 15: cancelled).
 */
public interface DownloadListener2 {
    void onProgress(String urlOrMsgUuid, int downloadPercent);

    void onSuccess(String urlOrMsgUuid, String filePath);

    void onFailure(String urlOrMsgUuid, int errCode, String reason);
}
