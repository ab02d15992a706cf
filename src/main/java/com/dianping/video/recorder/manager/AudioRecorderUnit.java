/*
 * Captures microphone audio as 16-bit PCM on a background thread and pushes each filled Buffer
 * into the shared AudioPcmDataQueue. start() sets started and either spawns a capture thread right
 * away or, when an earlier thread is still recording, sets restartRequested and leaves a spawn
 * task in pendingTasks. The old thread runs that task after it has released its AudioRecord.
 * stop() only clears started, and the loop exits at its next check. Listener callbacks onStart,
 * onError and onStop run on the capture thread.
 */
package com.dianping.video.recorder.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dianping.util.exception.ExceptionUtils;
import com.dianping.video.log.CodeLogManager;
import com.dianping.video.model.AudioPcmDataQueue;
import com.dianping.video.recorder.model.Buffer;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioRecorderUnit {

    private Thread recordThread;

    /**
     * True from the start of recordTask until pendingTasks has been drained; start() reads it to
     * learn whether a thread still owns the recorder.
     */
    private volatile boolean recording;

    private volatile boolean started;

    /**
     * Makes a running loop exit so that a queued start task can launch a fresh thread; that task
     * clears it before the new thread begins.
     */
    private volatile boolean restartRequested;

    private AudioRecord audioRecord;

    private int sampleRate = 44100;
    // 1 = mono, 2 = stereo
    private int channelMode = 1;
    /**
     * Derived from channelMode each time initAudioRecord runs.
     */
    private int channelConfig;

    private AudioPcmDataQueue pcmQueue;

    /**
     * Start tasks handed over to the exiting capture thread; guarded by locking on this queue so
     * that start()'s check of recording and the thread's drain cannot interleave.
     */
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();

    private AudioRecordListener listener;

    private Runnable recordTask = new Runnable() {
        @Override
        public void run() {

            recording = true;

            CodeLogManager.getInstance().infoWithTag(AudioRecorderUnit.class, "AudioRecorderUnit", "start to record audio");
            try {
                initAudioRecord();

                if (listener != null) {
                    listener.onStart();
                }

                // Counts consecutive zero-length reads and resets on any non-empty read: the 6th
                // empty read in a row logs a warning and the 11th reports onError.
                int i = 0;
                while (started && !restartRequested) {
                    Buffer buf = Buffer.obtainBuffer();
                    buf.clear();
                    if (audioRecord != null) {
                        // read returns the byte count, or a negative error code that ends the loop
                        // below.
                        buf.limit = audioRecord.read(buf.data, buf.offset, buf.capacity);
                        // Microseconds from the monotonic clock, e.g. 1,500,000,000 ns gives a pts
                        // of 1,500,000.
                        buf.pts = System.nanoTime() / 1000;
                        if (buf.limit < 0) {
                            CodeLogManager.getInstance().info(AudioRecorderUnit.class, "mAudioRecord read failed: " + buf.limit);
                            Buffer.recycle(buf);
                            if (listener != null) {
                                listener.onError();
                            }
                            break;
                        }
                        if (buf.limit == 0) {
                            i++;
                            if (i > 5) {
                                CodeLogManager.getInstance().debugByTag("AudioRecorderUnit", "warning!!!!!!!!!!!!!");
                            }
                            if (i > 10) {
                                CodeLogManager.getInstance().info(AudioRecorderUnit.class, "mAudioRecord read data is always empty");
                                if (listener != null) {
                                    listener.onError();
                                    break;
                                }
                            }
                        } else {
                            i = 0;
                        }
                        // Empty buffers are pushed too; once pushed, the buffer belongs to
                        // pcmQueue, so only unpushed buffers are recycled here.
                        pcmQueue.push(buf);
                    } else {
                        Buffer.recycle(buf);
                        CodeLogManager.getInstance().info(AudioRecorderUnit.class, "mAudioRecord is null");
                        if (listener != null) {
                            listener.onError();
                        }
                        break;
                    }
                }
                CodeLogManager.getInstance().infoWithTag(AudioRecorderUnit.class, "AudioRecorderUnit", "stop to record audio");
            } catch (Exception e) {
                e.printStackTrace();
                CodeLogManager.getInstance().debug(AudioRecorderUnit.class, ExceptionUtils.getStackTraceString(e));
                CodeLogManager.getInstance().logException(e);

                if (listener != null) {
                    listener.onError();
                }
            } finally {
                // Runs even when initAudioRecord or read throws, so the recorder is always stopped
                // and released before onStop.
                releaseAudioRecord();
            }

            if (listener != null) {
                listener.onStop();
            }

            // Same lock start() takes, so a start task is either queued here before the drain or
            // run directly by start().
            synchronized (pendingTasks) {
                // started is cleared only when no restart is pending, so a thread start() queued
                // keeps running.
                if (pendingTasks.isEmpty() && !restartRequested) {
                    started = false;
                }
                // Each queued task starts a new capture thread from this one.
                while (!pendingTasks.isEmpty()) {
                    Runnable task = pendingTasks.poll();
                    if (task != null) {
                        task.run();
                    }
                }
                recording = false;
            }
        }
    };

    static {
        com.meituan.android.paladin.b.a("60ed2b5323d4e86e42e5cefdcf99ebba");
    }

    public AudioRecorderUnit(AudioPcmDataQueue pcmQueue) {
        this.pcmQueue = pcmQueue;
    }

    private void initAudioRecord() {
        // Only 1 and 2 are accepted; any other mode throws, which recordTask catches and reports
        // via onError.
        switch (channelMode) {
            case 1:
                channelConfig = AudioFormat.CHANNEL_IN_MONO;
                break;
            case 2:
                channelConfig = AudioFormat.CHANNEL_IN_STEREO;
                break;
            default:
                throw new IllegalArgumentException();
        }
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT);

        // The buffer is four times the platform minimum, e.g. a minimum of 3,584 bytes gives
        // 14,336.
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
                sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize * 4);

        audioRecord.startRecording();
    }

    /**
     * Each step has its own try so release() still runs if stop() throws; a null recorder's
     * NullPointerException is caught the same way.
     */
    private void releaseAudioRecord() {
        try {
            audioRecord.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            audioRecord.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioRecord = null;
    }

    public void start() {
        if (started) {
            CodeLogManager.getInstance().debugByTag("AudioRecorderUnit", "isStarted");
            return;
        }

        started = true;


        final Runnable task = new Runnable() {
            @Override
            public void run() {
                restartRequested = false;
                recordThread = new Thread(recordTask);
                recordThread.start();
                CodeLogManager.getInstance().debugByTag("AudioRecorderUnit", "audio capture thread is started");
            }
        };

        // A previous thread still holds the recorder, so the new thread must wait until it has
        // released it.
        if (recordThread != null && recording) {
            restartRequested = true;
            synchronized (pendingTasks) {
                // Rechecked under the lock because the old thread may have finished its drain
                // since the unlocked check.
                if (recording) {
                    pendingTasks.add(task);
                } else {
                    task.run();
                }
            }

            CodeLogManager.getInstance().debugByTag("AudioRecorderUnit", "audio capture thread is not dead");
        } else {
            CodeLogManager.getInstance().debugByTag("AudioRecorderUnit", "audio capture thread is dead");
            task.run();
        }
    }


    /**
     * Only clears the flag; the capture thread leaves its loop after the read in progress returns.
     */
    public void stop() {
        if (!started) {
            CodeLogManager.getInstance().debugByTag("AudioRecorderUnit", "isStopped");
            return;
        }

        started = false;
    }


    public void setListener(AudioRecordListener listener) {
        this.listener = listener;
    }


    public interface AudioRecordListener {
        void onStart();

        void onStop();

        void onError();
    }
}
