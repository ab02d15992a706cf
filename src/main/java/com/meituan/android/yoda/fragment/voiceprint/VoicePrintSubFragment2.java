/*
 * Records the user's voice from the microphone on a background thread and, on the next press of
 * the same button, packs the samples into a WAV file in the cache and hands it to the parent
 * verification fragment. mRecorder doubles as the state: null means idle, so each click either
 * starts or stops. The reader thread and the UI thread share mPcm under its own lock. All five
 * answers from the parent's verify call first make the parent idle, then pass the result on to the
 * parent's own switch listener or error handling.
 */
package com.meituan.android.yoda.fragment.voiceprint;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.widget.view.BaseButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The voiceprint's recording step: the button starts recording the user reading the digits (16 kHz
 * mono PCM from the microphone) and, pressed again, stops and sends the recording as a WAV file
 * through the voiceprint page; the page's answer goes on to the flow.
 */
public class VoicePrintSubFragment2 extends Fragment implements View.OnClickListener {

    /**
     * Used both to open the AudioRecord and in the WAV header, so the two always agree; 16000 Hz
     * at 2 bytes per sample gives 32000 bytes per second.
     */
    static final int SAMPLE_RATE = 16000;

    private VoicePrintVerifyFragment mParentFragment;
    private BaseButton mRecordButton;
    private AudioRecord mRecorder;
    private Thread mReader;
    /**
     * Grows for the whole recording; written only by the reader thread and read in stopRecording,
     * both inside synchronized (mPcm).
     */
    private final ByteArrayOutputStream mPcm = new ByteArrayOutputStream();

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        // The cast requires the parent to be a VoicePrintVerifyFragment; if there is no parent the
        // field stays null and submit sends nothing.
        mParentFragment = (VoicePrintVerifyFragment) getParentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.fragment_voice_print_sub_fragment2), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecordButton = (BaseButton) view.findViewById(R.id.btn_record);
        mRecordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mRecorder == null) {
            startRecording();
        } else {
            submit(stopRecording());
        }
    }

    private void startRecording() {
        // getMinBufferSize returns a negative error code for an unsupported configuration, and the
        // max with 2048 keeps the buffer size positive.
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        // When the microphone could not be opened, the recorder is released and the fragment stays
        // idle, so the next click tries again.
        if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            mRecorder.release();
            mRecorder = null;
            return;
        }
        // Drops the previous recording so the new file holds only this take.
        mPcm.reset();
        mRecorder.startRecording();
        // The thread keeps its own reference because stopRecording sets mRecorder to null before
        // the loop has finished.
        final AudioRecord recorder = mRecorder;
        final byte[] buffer = new byte[size];
        mReader = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends once stop() changes the recording state, or when read returns 0 or
                // a negative error code.
                while (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    int read = recorder.read(buffer, 0, buffer.length);
                    if (read <= 0) {
                        break;
                    }
                    synchronized (mPcm) {
                        mPcm.write(buffer, 0, read);
                    }
                }
            }
        }, "yoda-voiceprint");
        mReader.start();
        mRecordButton.setText(R.string.yoda_voiceprint_stop);
    }

    /** Stops the microphone; the recording as a WAV file in the cache, null if it can't be written. */
    private File stopRecording() {
        // The field is cleared first so that a later click starts a fresh recording.
        AudioRecord recorder = mRecorder;
        mRecorder = null;
        recorder.stop();
        try {
            // Waits up to one second for the last read to land in mPcm before the recorder is
            // released; an interrupt is restored rather than lost.
            mReader.join(1000);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        recorder.release();
        mRecordButton.setText(R.string.yoda_voiceprint_record);
        byte[] pcm;
        synchronized (mPcm) {
            pcm = mPcm.toByteArray();
        }
        try {
            // Two seconds of audio is 64000 PCM bytes, giving a 64044-byte file. If an IOException
            // occurs the method returns null and submit does nothing.
            File file = File.createTempFile("voiceprint", ".wav", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(wavHeader(pcm.length));
                out.write(pcm);
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    private void submit(File file) {
        if (file == null || mParentFragment == null) {
            return;
        }
        mParentFragment.verify(file, null, new FragmentSwitchListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
                mParentFragment.idle();
                if (mParentFragment.mFragmentSwitchListener != null) {
                    mParentFragment.mFragmentSwitchListener.onYodaResponse(requestCode, responseCode);
                }
            }

            @Override
            public void onCancel(String requestCode) {
                mParentFragment.idle();
            }

            @Override
            public void onError(String requestCode, Error error) {
                mParentFragment.idle();
                mParentFragment.processError(requestCode, error, true);
            }

            @Override
            public void onFragmentSwitch(String requestCode, int type, Bundle bundle) {
                mParentFragment.idle();
                if (mParentFragment.mFragmentSwitchListener != null) {
                    mParentFragment.mFragmentSwitchListener.onFragmentSwitch(requestCode, type, bundle);
                }
            }

            @Override
            public void onListSwitch(String requestCode, int type, Bundle bundle) {
                mParentFragment.idle();
                if (mParentFragment.mFragmentSwitchListener != null) {
                    mParentFragment.mFragmentSwitchListener.onListSwitch(requestCode, type, bundle);
                }
            }
        });
    }

    /** The 44-byte header of a 16-bit mono PCM WAV file holding pcmLength bytes. */
    static byte[] wavHeader(int pcmLength) {
        // Every multi-byte field is written little-endian by shifting. The RIFF size is pcmLength
        // + 36, because the header is 44 bytes minus the first 8; for example 64000 gives 64036,
        // written as 0x24 0xFA 0 0. The fmt fields are: chunk size 16, format 1, one channel,
        // block align 2 and 16 bits per sample.
        int byteRate = SAMPLE_RATE * 2;
        return new byte[]{'R', 'I', 'F', 'F', (byte) (pcmLength + 36), (byte) ((pcmLength + 36) >> 8),
                (byte) ((pcmLength + 36) >> 16), (byte) ((pcmLength + 36) >> 24), 'W', 'A', 'V', 'E',
                'f', 'm', 't', ' ', 16, 0, 0, 0, 1, 0, 1, 0,
                (byte) SAMPLE_RATE, (byte) (SAMPLE_RATE >> 8), (byte) (SAMPLE_RATE >> 16), (byte) (SAMPLE_RATE >> 24),
                (byte) byteRate, (byte) (byteRate >> 8), (byte) (byteRate >> 16), (byte) (byteRate >> 24),
                2, 0, 16, 0, 'd', 'a', 't', 'a',
                (byte) pcmLength, (byte) (pcmLength >> 8), (byte) (pcmLength >> 16), (byte) (pcmLength >> 24)};
    }

    @Override
    public void onDestroyView() {
        // If the view goes away while recording, the microphone is stopped and released without
        // writing a file; the reader loop ends once the state changes.
        if (mRecorder != null) {
            AudioRecord recorder = mRecorder;
            mRecorder = null;
            recorder.stop();
            recorder.release();
        }
        super.onDestroyView();
    }
}
