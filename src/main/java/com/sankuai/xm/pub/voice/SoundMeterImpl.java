package com.sankuai.xm.pub.voice;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.sankuai.xm.pub.IRecordListener;
import com.sankuai.xm.pub.PubLog;

import java.io.File;

/**
 * Records a voice message from the microphone to the given file (AMR narrow band) and reports it
 * to the listener: onStart when recording begins (on the main thread, after start returns),
 * onFinish with the length in milliseconds and the file size when it stops, onError when it
 * cannot record. A cancelled recording is deleted.
 */
public class SoundMeterImpl {
    private MediaRecorder mRecorder;
    private IRecordListener mListener;
    private String mPath;
    private String mRecordingPath;
    private long mStartTime;

    public synchronized void setRecordListener(IRecordListener listener) {
        mListener = listener;
    }

    public synchronized void setRecordPath(String path) {
        mPath = path;
    }

    public synchronized void start() {
        if (mRecorder != null) {
            stop(true);
        }
        if (mPath == null) {
            error("no record path");
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(mPath);
            recorder.prepare();
            recorder.start();
        } catch (final Exception e) {
            PubLog.error("SoundMeterImpl.start, e=" + e);
            recorder.release();
            // the caller sets its recording up once start returns: it hears how the start went after that
            new Handler(Looper.getMainLooper()).post(() -> error(e.toString()));
            return;
        }
        mRecorder = recorder;
        mRecordingPath = mPath;
        mStartTime = System.currentTimeMillis();
        final IRecordListener listener = mListener;
        final String path = mPath;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onStart(path));
        }
    }

    /** Ends the recording; discard deletes the file instead of reporting it. */
    public synchronized void stop(boolean discard) {
        MediaRecorder recorder = mRecorder;
        if (recorder == null) {
            return;
        }
        mRecorder = null;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (Exception e) {
            stopped = false;
        } finally {
            recorder.release();
        }
        File file = new File(mRecordingPath);
        if (discard) {
            file.delete();
            return;
        }
        if (!stopped || !file.exists()) {
            file.delete();
            error("recording failed");
            return;
        }
        if (mListener != null) {
            mListener.onFinish(System.currentTimeMillis() - mStartTime, file.length(), file);
        }
    }

    public void cancel() {
        stop(true);
    }

    /** The loudest level since the last call (0 when not recording). */
    public synchronized double getAmplitude() {
        if (mRecorder == null) {
            return 0;
        }
        try {
            return mRecorder.getMaxAmplitude();
        } catch (Exception e) {
            return 0;
        }
    }

    public void release() {
        stop(true);
        mListener = null;
    }

    private void error(String what) {
        if (mListener != null) {
            mListener.onError(what);
        }
    }
}
