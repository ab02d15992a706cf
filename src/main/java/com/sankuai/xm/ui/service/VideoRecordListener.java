/*
 * Callbacks for the stages of video recording: preview, start, cancel, errors, and end, which also
 * reports duration, size and dimensions.
 */
package com.sankuai.xm.ui.service;

public interface VideoRecordListener {
    void onCancel(String path, String thumbPath);
    void onPreview();
    void onStart(String path, String thumbPath);
    void onError(int errCode, String errMsg);
    void onEnd(String path, String thumbPath, int duration, int size, short width, short height);
}
