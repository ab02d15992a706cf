package com.sankuai.xm.recorder;

import android.app.Activity;
import android.view.SurfaceHolder;

/**
 * Records a short video from the camera into a folder, previewing on a surface; it reports to the
 * RecordListener it was made with.
 */
public interface VideoRecorder {
    void init(Activity activity);

    /** Starts the preview on the surface (onRecordStart). */
    void setSurfaceHolder(SurfaceHolder holder);

    void focus();

    /** Starts recording a new file in the folder (onRecordFileReady). */
    void startRecord(String folder);

    /** Ends the recording and reports the file (onRecordFinished). */
    void stopRecord();

    /** Ends the recording and deletes the file. */
    void cancelRecord();

    void release();
}
