package com.tencent.ugc;

/**
 * Stand-in for the Tencent short-video SDK's recording types (vendor SDK, absent here): the
 * listener a recording reports to.
 */
public class TXRecordCommon {

    /** What a recording tells: its progress, and its end with the result code and file. */
    public interface ITXVideoRecordListener {
        void onRecordEvent(int event, android.os.Bundle param);

        void onRecordProgress(long milliSecond);

        void onRecordComplete(int retCode, String descMsg, String videoPath, String coverPath);
    }
}
