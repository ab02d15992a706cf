/*
 * Hides the API split in MediaCodec buffer access. Before Lollipop the input and output buffer
 * arrays are fetched once in the constructor and indexed directly. From Lollipop on, each lookup
 * asks the codec for the buffer.
 */
package com.dianping.video.transcoder.compat;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;

import com.meituan.android.paladin.b;

import java.nio.ByteBuffer;

/**
 * Gives access to a codec's input and output buffers on old and new API levels.
 */
public class MediaCodecBufferCompatWrapper {
    static {
        b.a("03ac81c47a7ab3e03a736c0213db1b57");
    }

    final MediaCodec mMediaCodec;
    final ByteBuffer[] mInputBuffers;
    final ByteBuffer[] mOutputBuffers;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public MediaCodecBufferCompatWrapper(MediaCodec mediaCodec) {
        mMediaCodec = mediaCodec;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mInputBuffers = mediaCodec.getInputBuffers();
            mOutputBuffers = mediaCodec.getOutputBuffers();
        } else {
            // The arrays are never read on Lollipop and later, because both getters call the codec
            // there.
            mOutputBuffers = mInputBuffers = null;
        }
    }

    public ByteBuffer getInputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mMediaCodec.getInputBuffer(index);
        } else {
            // The index should come from the codec's dequeue call. An index outside the cached
            // array throws ArrayIndexOutOfBoundsException.
            return mInputBuffers[index];
        }
    }

    public ByteBuffer getOutputBuffer(int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mMediaCodec.getOutputBuffer(index);
        } else {
            return mOutputBuffers[index];
        }
    }
}
