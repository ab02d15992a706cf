package com.dianping.video.util;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes the audio engines' PCM (16-bit, mono, 44100 Hz) into AAC-LC, each frame written with its
 * ADTS header so the output can be stored as an .aac file. Each encode call hands back what the
 * encoder has made so far; close releases the encoder.
 */
public class AACEncoder {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 1;
    private static final int BIT_RATE = 64000;
    /** The ADTS index of 44100 Hz. */
    private static final int SAMPLE_RATE_INDEX = 4;
    private static final long TIMEOUT_US = 10000;

    private final MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private long presentationTimeUs;

    public AACEncoder() {
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException e) {
            throw new IllegalStateException("no AAC encoder", e);
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNELS);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
    }

    /** Feeds the PCM and gives the AAC frames (with ADTS headers) ready so far. */
    public byte[] encode(byte[] pcm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean queued = false;
        do {
        int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
        if (inputIndex >= 0) {
            queued = true;
            ByteBuffer input = codec.getInputBuffer(inputIndex);
            input.clear();
            int length = Math.min(pcm.length, input.remaining());
            input.put(pcm, 0, length);
            codec.queueInputBuffer(inputIndex, 0, length, presentationTimeUs, 0);
            // 2 bytes a sample, one channel
            presentationTimeUs += length / 2 * 1000000L / SAMPLE_RATE;
        }
        int outputIndex = codec.dequeueOutputBuffer(info, 0);
        while (outputIndex >= 0 || outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            if (outputIndex >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    ByteBuffer output = codec.getOutputBuffer(outputIndex);
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    byte[] frame = new byte[info.size + 7];
                    writeAdtsHeader(frame, frame.length);
                    output.get(frame, 7, info.size);
                    out.write(frame, 0, frame.length);
                }
                codec.releaseOutputBuffer(outputIndex, false);
            }
            outputIndex = codec.dequeueOutputBuffer(info, 0);
        }
        } while (!queued);
        return out.toByteArray();
    }

    public void close() {
        try {
            codec.stop();
        } catch (IllegalStateException e) {
            // never started
        }
        codec.release();
    }

    /** The 7-byte ADTS header of an AAC-LC frame of the given length (header included). */
    private static void writeAdtsHeader(byte[] frame, int length) {
        int profile = 2; // AAC LC
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) (((profile - 1) << 6) + (SAMPLE_RATE_INDEX << 2) + (CHANNELS >> 2));
        frame[3] = (byte) (((CHANNELS & 3) << 6) + (length >> 11));
        frame[4] = (byte) ((length & 0x7FF) >> 3);
        frame[5] = (byte) (((length & 7) << 5) + 0x1F);
        frame[6] = (byte) 0xFC;
    }
}
