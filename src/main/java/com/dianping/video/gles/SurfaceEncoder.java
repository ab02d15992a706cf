/*
 * Creates, configures and starts an AVC (H.264) MediaCodec encoder entirely inside the
 * constructor, so an instance is ready for frames as soon as it exists. Frames go in by drawing
 * into the Surface returned by getInputSurface. startRecording and stopRecording both pass to the
 * inherited drain and differ only in the flag they give it. The codec and its BufferInfo live in
 * fields inherited from EncoderBase.
 */
package com.dianping.video.gles;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;

/**
 * H.264 encoder that takes its frames from an input {@link Surface}.
 */
public class SurfaceEncoder extends EncoderBase {

    /**
     * Bits per second; 0 or less makes configureEncoder use its default instead.
     */
    private int bitrate = 0;
    private Surface inputSurface;

    static {
        com.meituan.android.paladin.b.a("cff0a8f6e6b2658e07c41a82a9d28fbb");
    }

    public SurfaceEncoder(final EglContext eglContext, int width, int height, int bitrate) {

        super(eglContext);

        // Must be stored before configureEncoder runs, because that method reads it.
        this.bitrate = bitrate;
        configureEncoder(width, height);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void configureEncoder(int width, int height) {

        bufferInfo = new MediaCodec.BufferInfo();
        final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // One key frame per second at the declared 30 frames per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        if (bitrate > 0) {
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        } else {
            // 10 * 1024 * 1024 works out to 10,485,760 bits per second.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 10 * 1024 * 1024);
        }

        try {
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface is only valid after configure and before start, which fixes the order
        // of these three calls.
        inputSurface = mediaCodec.createInputSurface();
        mediaCodec.start();
    }

    /**
     * To get the input surface for encoder
     */
    public Surface getInputSurface() {

        return inputSurface;
    }

    public void stopRecording() {

        drain(false);
    }

    public void startRecording() {

        drain(true);
    }

    @Override
    protected boolean isSurfaceInput() {

        return true;
    }
}
