/*
 * Callbacks that report a recording's start, progress, ready file, final result with its audio
 * format, duration and size, and errors by code.
 */
package com.sankuai.xm.recorder;

public interface RecordListener {
    void onRecordStart();

    void onRecordProgress(String key, String filePath);

    void onRecordFileReady(String key, String filePath);

    void onRecordFinished(String key, String filePath, int sampleRate, int bitRate,
                          short channel, short bps, int recordMilSecond, int fileSize);

    void onRecordError(int error, String filePath);
}
