package com.sankuai.xm.base.voicemail;

import java.io.File;

/**
 * A voice mail's recording: it started to the file, it failed, or it ended (its length in
 * milliseconds, its size in bytes and its file).
 */
public interface VoiceMailRecordCallback {

    void onRecordStart(String file);

    void onRecordError(String file);

    void onRecordComplete(long duration, long length, File file);
}
