package com.dianping.video.videofilter.transcoder.format;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

/**
 * Abstract base for output format choices. Subclasses supply the video formats, each overload
 * taking a rotation. This class builds an AAC-LC mono audio format at 128 kbps from the input
 * sample rate, or returns null while audioPass is true, which is the default. It also stores a
 * keepBitrate flag that only its own getter reads.
 */
public abstract class MediaFormatStrategy {
    private static final String TAG = "MediaFormatStrategy";
    private static final int AUDIO_BITRATE = 128000;

    public abstract MediaFormat createVideoOutputFormat(MediaFormat inputFormat, int rotate);

    public abstract MediaFormat createVideoOutputFormat(int width, int height, int rotate);

    /**
     * Starts true, so createAudioOutputFormat(MediaFormat) returns null until setAudioPass(false)
     * is called.
     */
    private boolean audioPass = true;

    /**
     * 是否保持码率
     */
    protected boolean keepBitrate = false;

    public MediaFormat createAudioOutputFormat(MediaFormat inputFormat) {
        if (audioPass) {
            return null;
        } else {
            // The output is always mono whatever the input channel count; only the sample rate is
            // copied from the input.
            final MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
            format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE,
                    inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
            format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BITRATE);
            // Caps input buffers at 16384 bytes, matching the int overload below.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
            // Also reads KEY_CHANNEL_COUNT from the input, so the input format needs both sample
            // rate and channel count.
            Log.d(TAG, "sampleRate = " + inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) + " channelCount = " + inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            return format;
        }
    }

    /**
     * Builds the audio format from a given sample rate and ignores audioPass, so it never returns
     * null.
     */
    public MediaFormat createAudioOutputFormat(int sampleRate) {
        final MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE,
                sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BITRATE);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        return format;
    }

    public void setAudioPass(boolean isAudioPass) {
        audioPass = isAudioPass;
    }

    /**
     * Returns this so it can be chained after a constructor.
     */
    public MediaFormatStrategy setBitrateKeeping(boolean isBitrateKeeping) {
        keepBitrate = isBitrateKeeping;
        return this;
    }

    public boolean isKeepingBitrate() {
        return keepBitrate;
    }

}
