/*
 * Decodes one audio track of a media file into a raw PCM file using Android's MediaExtractor and
 * MediaCodec. It then converts the samples to the requested sample width and channel count, and
 * resamples the file in place when the requested rate differs from the decoded one. Callers chain
 * the setters and then call decode(). decode opens the source, picks the track and configures a
 * decoder, then hands off to getDecodeData, which runs the feed-and-drain loop, trims by time,
 * converts each chunk through convertByteNumber and then convertChannelNumber, appends it to the
 * target file, and finally runs resample. Progress and errors go to the optional listener, and
 * isWriteFailed carries the write outcome back to decode's return value.
 */
package com.dianping.video.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.dianping.util.exception.ExceptionUtil;
import com.dianping.video.audio.manager.AudioManager;
import com.dianping.video.util.AudioUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.FileUtil;
import com.dianping.video.util.LogManager;
import com.meituan.android.paladin.b;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Besides the configuration, an instance keeps state that decoding writes back. When
 * audioSampleRate or audioChannels is 0 or less, it is replaced by the source value during
 * decoding, so a later decode on the same instance reuses those values.
 */
public class AudioDecodeFactory {
    private final static String TAG = "AudioDecodeFactory";
    private String originAudioPath;//原音频地址
    private String targetAudioPcmPath;//目标文件路径
    private boolean isVideo;//是否是视频音频分离
    /**
     * Compared directly with extractor sample times and KEY_DURATION, so the value is in
     * microseconds.
     */
    private long decodeAudioStart;//解码开始位置
    private long decodeAudioEnd;//解码结束位置
    private int audioSampleRate;//采样率,大于0，则采用固定采样率，否则采用原始采样率
    private int audioChannels;//声道数，大于0，则采用固定声道数
    /**
     * Divided by 8 to get bytes per sample. Only 1 and 2 bytes are converted; any other width
     * makes both converters return the chunk unchanged.
     */
    private int audioBitRate = 16;//采样位宽，以bit为单位

    static {
        b.a("cbe8e2a4b63bb36e0ce55caa59be984b");
    }


    /**
     * Both callbacks are invoked synchronously on the thread that calls decode. onProgress
     * receives values from 0 to 1, and onError receives either a stack trace string or a short
     * message.
     */
    public interface IAudioDecodeListener {
        void onProgress(float progress);

        void onError(String message);
    }

    private IAudioDecodeListener mAudioDecodeListener;//监听音频解码结果
    /**
     * Reset at the start of getDecodeData and set only when writing a chunk throws; decode returns
     * its negation.
     */
    private boolean isWriteFailed;//PCM写入是否失败

    /**
     * Only stores the two paths; no file or codec work happens until decode.
     */
    public AudioDecodeFactory(String originAudioPath, String targetAudioPcmPath) {
        this.originAudioPath = originAudioPath;
        this.targetAudioPcmPath = targetAudioPcmPath;

    }

    /**
     * 是否是视频音频分离
     *
     * @param isVideo
     * @return
     */
    public AudioDecodeFactory setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
        return this;
    }

    /**
     * 设置采样率
     *
     * @param audioSampleRate
     * @return
     */
    public AudioDecodeFactory setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
        return this;
    }

    /**
     * 设置声道数
     *
     * @param audioChannels
     * @return
     */
    public AudioDecodeFactory setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
        return this;
    }

    /**
     * 设置位宽
     *
     * @param audioBitRate
     * @return
     */
    public AudioDecodeFactory setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
        return this;
    }

    /**
     * 设置音频解码开始时间和结束时间
     *
     * @param decodeAudioStart
     * @param decodeAudioEnd
     */
    public AudioDecodeFactory setAudioDecodeTime(long decodeAudioStart, long decodeAudioEnd) {
        // Values are in microseconds. decode replaces the end with the track duration when it
        // exceeds that duration or when isVideo is set.
        this.decodeAudioStart = decodeAudioStart;
        this.decodeAudioEnd = decodeAudioEnd;
        return this;
    }

    /**
     * 设置音频监听
     *
     * @param audioDecodeListener
     */
    public AudioDecodeFactory setAudioDecodeListener(IAudioDecodeListener audioDecodeListener) {
        this.mAudioDecodeListener = audioDecodeListener;
        return this;
    }

    /**
     * 将音频解码为PCM文件
     *
     * @return 解码器创建成功并完成解码返回true
     */
    public boolean decode() {
        // Local copies let decode clamp the end time for this run without changing the configured
        // fields.
        long decodeAudioStart = this.decodeAudioStart;
        long decodeAudioEnd = this.decodeAudioEnd;
        MediaExtractor extractor = new MediaExtractor();
        // Reports 0 before any I/O so the listener sees a starting value even if opening fails.
        if (mAudioDecodeListener != null) {
            mAudioDecodeListener.onProgress(0);
        }
        try {
            extractor.setDataSource(originAudioPath);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure exit releases the extractor itself, because getDecodeData, which
            // normally releases it, is never reached.
            extractor.release();
            if (mAudioDecodeListener != null) {
                mAudioDecodeListener.onError(ExceptionUtil.throwable2string(e));
            }
            return false;
        }
        // Without isVideo, track 0 is assumed to be audio. With isVideo and no audio track found,
        // the index stays 0 and the mime check below rejects it through onError.
        int audioTrackIndex = 0;
        if (isVideo) {
            //视频音频分离时查找第一条音频轨道
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String trackMime = trackFormat.containsKey(MediaFormat.KEY_MIME) ? trackFormat.getString(MediaFormat.KEY_MIME) : "";
                if (!CommonUtil.isEmpty(trackMime) && trackMime.startsWith("audio/")) {
                    audioTrackIndex = i;
                    break;
                }
            }
        }
        MediaFormat mediaFormat;
        int sampleRate;
        int channels;
        long duration;
        String mime;
        try {
            mediaFormat = extractor.getTrackFormat(audioTrackIndex);
            // A missing key falls back to 44100 Hz, 1 channel, duration 0 and an empty mime.
            sampleRate = mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
            channels = mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
            duration = mediaFormat.containsKey(MediaFormat.KEY_DURATION) ? mediaFormat.getLong(MediaFormat.KEY_DURATION) : 0;
            mime = mediaFormat.containsKey(MediaFormat.KEY_MIME) ? mediaFormat.getString(MediaFormat.KEY_MIME) : "";
        } catch (Exception e) {
            e.printStackTrace();
            extractor.release();
            LogManager.getLogManager().addLog(e);
            if (mAudioDecodeListener != null) {
                mAudioDecodeListener.onError(ExceptionUtil.throwable2string(e));
            }
            return false;
        }
        //视频音频分离，默认一直到结束
        if (isVideo || this.decodeAudioEnd > duration) {
            decodeAudioEnd = duration;
        }
        Log.d(TAG, "Track info: mime:" + mime + " 采样率sampleRate:" + sampleRate + " channels:" + channels + " duration:" + duration);
        // Set decoder
        if (!CommonUtil.isEmpty(mime) && mime.startsWith("audio/")) {
            MediaCodec decoder = null;
            // The mime is rewritten in both the local string and the format, so that
            // createDecoderByType and configure agree on the type.
            if (mime.equals("audio/ffmpeg")) {
                mime = "audio/mpeg";
                mediaFormat.setString(MediaFormat.KEY_MIME, "audio/mpeg");
            }
            try {
                decoder = MediaCodec.createDecoderByType(mime);
                decoder.configure(mediaFormat, null, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
                // configure may throw after createDecoderByType succeeded, so a non-null decoder
                // is released here too.
                if (decoder != null) {
                    decoder.release();
                }
                extractor.release();
                LogManager.getLogManager().addLog(e);
                if (mAudioDecodeListener != null) {
                    mAudioDecodeListener.onError(ExceptionUtil.throwable2string(e));
                }
                return false;
            }
            // From here getDecodeData owns the decoder and the extractor and releases both when it
            // finishes.
            getDecodeData(extractor, decoder, targetAudioPcmPath, sampleRate, channels, decodeAudioStart, decodeAudioEnd, audioTrackIndex);
        } else {
            extractor.release();
            if (mAudioDecodeListener != null) {
                mAudioDecodeListener.onError("!mime.startsWith(\"audio/\"),mime = " + mime);
            }
            return false;
        }
        // True means the decoder was created, getDecodeData returned and every PCM chunk was
        // written. Other failures inside the loop are reported only through onError.
        return !isWriteFailed;
    }

    /**
     * Runs the synchronous MediaCodec loop: feeds compressed samples, drains PCM, writes the
     * converted chunks, then closes the file, resamples, and releases the codec and extractor.
     * sampleRate and channelCount start as the track values and are overwritten by output-format
     * changes, so the last values reported by the decoder are the ones used for conversion and
     * resampling.
     */
    private void getDecodeData(MediaExtractor extractor, MediaCodec decoder, String filePath, int sampleRate, int channelCount, long decodeAudioStart, long decodeAudioEnd, int audioTrackIndex) {
        boolean isDecodeFinished = false;
        isWriteFailed = false;
        BufferedOutputStream bufferedOutputStream = null;
        // A 100 µs timeout makes each dequeue a short poll, so one iteration can both feed input
        // and drain output.
        long timeoutUs = 100;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        ByteBuffer[] codecInputBuffers = null;
        ByteBuffer[] codecOutputBuffers = null;
        // Bytes per decoded sample, from the "bit-width" key. It stays 0 while the key is absent,
        // and convertByteNumber then returns chunks unchanged unless the target width is also 0.
        // For example, a bit-width of 16 gives 2.
        int byteNumber = 0;

        long startMs = System.currentTimeMillis();
        MediaFormat format;
        try {
            // Reading the output format before start may throw; that is treated as an unknown
            // width, not as a failure.
            format = decoder.getOutputFormat();
        } catch (Exception e) {
            e.printStackTrace();
            format = null;
        }
        if (format != null) {
            int bitWidth = format.containsKey("bit-width") ? format.getInteger("bit-width") : 0;//位宽
            byteNumber = bitWidth / 8;
        }

        {
            // start must come before the buffer arrays are fetched, and selectTrack before
            // readSampleData; otherwise the codec or extractor rejects the calls.
            decoder.start();
            codecInputBuffers = decoder.getInputBuffers();
            codecOutputBuffers = decoder.getOutputBuffers();
            extractor.selectTrack(audioTrackIndex);
        }

        {
            boolean isExtractorEOS = false;
            // If the stream is null, decoding and progress still run, but no chunk is written.
            bufferedOutputStream = FileUtil.getBufferedOutputStreamFromFile(filePath);
            long presentationTimeUs = 0;

            decodeLoop:
            while (true) {
                if (isDecodeFinished) {
                    break;
                }
                long curMs = System.currentTimeMillis();
                if (curMs - startMs > 1000) {
                    startMs = curMs;
                }
                try {
                    // If a buffer is available, pass the compressed buffer to the decoder. After
                    // input end of stream nothing more is fed, and the loop keeps draining output.
                    int index = isExtractorEOS ? -1 : decoder.dequeueInputBuffer(timeoutUs);
                    if (index >= 0) {
                        ByteBuffer buffer = codecInputBuffers[index];
                        // read data from the selected track
                        int size = extractor.readSampleData(buffer, 0);

                        int flags = 0;
                        // A negative size marks the end of the track. An empty buffer carrying the
                        // END_OF_STREAM flag tells the decoder to flush, so its last output buffer
                        // carries the same flag.
                        if (size < 0) {
                            // end of stream.
                            size = 0;
                            flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                            isExtractorEOS = true;
                        } else {
                            // Holds the time of the latest sample fed in. Trimming and progress
                            // below compare this input time, not info.presentationTimeUs of the
                            // drained chunk.
                            presentationTimeUs = extractor.getSampleTime();
                        }

                        decoder.queueInputBuffer(index, 0, size, presentationTimeUs, flags);

                        // Advancing is skipped after end of input, because the extractor has
                        // nothing more to read.
                        if (!isExtractorEOS) {
                            extractor.advance();
                        }
                    }

                    // Try to get decoded audio from decoder
                    index = decoder.dequeueOutputBuffer(info, timeoutUs);

                    switch (index) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            // The old array may refer to stale buffers after this signal, so it is
                            // fetched again before any index is used.
                            codecOutputBuffers = decoder.getOutputBuffers();
                            Log.d(TAG, "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED[AudioDecoder]output buffers have changed.");
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            MediaFormat mediaFormat = decoder.getOutputFormat();
                            // retrieve source sample rate
                            if (mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                                sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            }

                            //channel num
                            if (mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                                channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                            }
                            // Without the "bit-width" key, byteNumber becomes 0 here even if it
                            // was set earlier.
                            int bitWidth = mediaFormat.containsKey("bit-width") ? mediaFormat.getInteger("bit-width") : 0;//位宽
                            byteNumber = bitWidth / 8;
                            Log.d(TAG, "MediaCodec.INFO_OUTPUT_FORMAT_CHANGED [AudioDecoder]output format has changed to " + decoder.getOutputFormat());
                            Log.d(TAG, "sampleRate:" + sampleRate + "    channelCount:" + channelCount + "   byteNumber:" + byteNumber);
                            break;
                        default:
                            // Other negative values, such as a timeout with no output ready, only
                            // log; the loop then tries again.
                            if (index < 0) {
                                Log.d(TAG, "error [AudioDecoder] dequeueOutputBuffer returned " + index);
                                break;
                            }
                            ByteBuffer outBuf = codecOutputBuffers[index];
                            // The bytes are copied out and the buffer is released at once, so the
                            // codec can refill it while the chunk is converted.
                            final byte[] chunk = new byte[info.size];
                            outBuf.get(chunk); // Read the buffer all at once
                            outBuf.clear();
                            decoder.releaseOutputBuffer(index, false);
                            // The end-of-stream chunk is still processed below; the loop ends on
                            // the next check of isDecodeFinished.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                isDecodeFinished = true;
                            }


                            if (chunk.length > 0 && bufferedOutputStream != null) {
                                if (presentationTimeUs < decodeAudioStart) {
                                    // continue resumes the while loop directly, skipping the end
                                    // check and progress. With a start of 2,000,000 µs, every
                                    // chunk drained while the latest input time is below 2,000,000
                                    // is dropped.
                                    continue;
                                }
                                // Width conversion comes first, so the channel conversion below
                                // works on samples of the target width (audioBitRate / 8, which is
                                // 2 for the default of 16).
                                byte[] byte24 = convertByteNumber(byteNumber, audioBitRate / 8, chunk);

                                // Fixes the target channel count to the source count for this and
                                // every later chunk and decode on this instance.
                                if (audioChannels <= 0) {
                                    audioChannels = channelCount;
                                }
                                byte[] byte24channel = convertChannelNumber(channelCount, audioChannels, audioBitRate / 8, byte24);
                                try {
                                    bufferedOutputStream.write(byte24channel);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isWriteFailed = true;
                                    if (mAudioDecodeListener != null) {
                                        mAudioDecodeListener.onError(ExceptionUtil.throwable2string(e));
                                    }
                                    // Leaving the loop on a write failure still reaches the
                                    // cleanup below, so the file is closed and the codec is
                                    // released.
                                    break decodeLoop;
                                }
                            }

                            // 音频裁剪时，判断结束点
                            if (presentationTimeUs > decodeAudioEnd) {
                                break decodeLoop;
                            }

                            if (mAudioDecodeListener != null) {
                                // Example: start 0, end 10,000,000 and an input time of 2,500,000
                                // give 0.25. Values are clamped to the range 0 to 1.
                                float progress = (presentationTimeUs - decodeAudioStart) * 1.0f / (decodeAudioEnd - decodeAudioStart);
                                if (progress < 0) {
                                    progress = 0;
                                } else if (progress > 1) {
                                    progress = 1;
                                }
                                mAudioDecodeListener.onProgress(progress);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogManager.getLogManager().addLog(e);
                    if (mAudioDecodeListener != null) {
                        mAudioDecodeListener.onError(ExceptionUtil.throwable2string(e));
                    }
                    break decodeLoop;
                }
            }
        }

        // The PCM file must be closed and flushed before resample reads it.
        if (bufferedOutputStream != null) {
            try {
                bufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (audioSampleRate <= 0) {
            audioSampleRate = sampleRate;
        }
        // Resampling runs only when the last decoder-reported rate differs from the target. For
        // example, 48000 decoded with a target of 44100 triggers it.
        if (sampleRate != audioSampleRate) {
            resample(sampleRate, filePath);
        }
        if (decoder != null) {
            try {
                // stop may throw if the codec is in an unexpected state; the exception is caught
                // so that release still runs.
                decoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            decoder.release();
        }
        if (extractor != null) {
            extractor.release();
        }
        if (mAudioDecodeListener != null) {
            // Reported even when the loop ended early on an error.
            mAudioDecodeListener.onProgress(1);
        }
    }

    /**
     * Writes to a sibling file named by appending "new" to the path, then renames that file over
     * the original. On an IOException the original decoded file is left as it was.
     */
    private void resample(int sampleRateEncode, String filePath) {
        String fileResamplePath = filePath + "new";
        FileInputStream fs = null;
        FileOutputStream fsresample = null;
        try {
            fs = new FileInputStream(new File(filePath));
            fsresample = new FileOutputStream(new File(fileResamplePath));
            // The constructed object is not kept. The streams are closed right after this call
            // returns, and the output then replaces the input.
            new SSRC(fs, fsresample, sampleRateEncode, audioSampleRate, audioBitRate / 8, audioBitRate / 8, 1, Integer.MAX_VALUE, 0.0, 0, true);
            // Both streams are closed before the rename so that the output file is complete. The
            // closeQuietly calls in finally only matter when an exception skipped these lines.
            fs.close();
            fsresample.close();
            FileUtil.renameFile(fileResamplePath, filePath);
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
        } finally {
            closeQuietly(fs);
            closeQuietly(fsresample);
        }
    }

    /**
     * Ignores null and only prints a close failure, so cleanup in finally blocks never throws.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param byteSampleOld
     * @param byteSampleNew
     * @param samples
     * @return 转为byte个存储
     */
    private byte[] convertByteNumber(int byteSampleOld, int byteSampleNew, byte[] samples) {
        if (byteSampleOld == byteSampleNew) {
            return samples;
        }
        int oldLength = samples.length;
        switch (byteSampleOld) {
            case 1:
                switch (byteSampleNew) {
                    case 2:
                        byte[] byte2 = new byte[oldLength * 2];
                        for (int i = 0; i < oldLength; i++) {
                            // Scale an unsigned 8-bit sample to 16 bits: centre it and multiply by
                            // 256. 192 becomes 16384, and 0 becomes -32768, which still fits a
                            // short.
                            int volumeChange = 256;
                            byte[] byte1toByte2;
                            if (AudioManager.UseJni) {
                                byte1toByte2 = new byte[2];
                                // Variable.isBigEnding sets the byte order of the two bytes, and
                                // AudioManager.UseJni picks the native helper or the Java helper
                                // for the same conversion.
                                AudioUtils.getBytes((short) (((samples[i] & 0xFF) - 128) * volumeChange), Variable.isBigEnding, byte1toByte2);
                            } else {
                                byte1toByte2 = CommonUtil.getBytes((short) (((samples[i] & 0xFF) - 128) * volumeChange), Variable.isBigEnding);
                            }
                            byte2[2 * i] = byte1toByte2[0];
                            byte2[2 * i + 1] = byte1toByte2[1];
                        }
                        return byte2;
                }
                break;
            case 2:
                switch (byteSampleNew) {
                    case 1:
                        // Each pair of bytes becomes one byte, and an odd trailing byte is
                        // dropped.
                        int byte1Length = oldLength / 2;
                        byte[] byte1 = new byte[byte1Length];
                        for (int i = 0; i < byte1Length; i++) {
                            int volumeChange = 256;//音量变换
                            if (AudioManager.UseJni) {
                                // Integer division truncates toward zero: 16384 gives 64, -32768
                                // gives -128, and -300 gives -1.
                                byte1[i] = (byte) (AudioUtils.getShort(samples[2 * i], samples[2 * i + 1], Variable.isBigEnding) / volumeChange);
                            } else {
                                byte1[i] = (byte) (CommonUtil.getShort(samples[2 * i], samples[2 * i + 1], Variable.isBigEnding) / volumeChange);
                            }
                        }
                        return byte1;
                }
                break;
        }
        return samples;
    }

    /**
     * 双声道转单声道或者单声道转双声道
     *
     * @param channelNumberOld
     * @param channelNumberNew
     * @param byteNumber
     * @param samples
     * @return
     */
    private static byte[] convertChannelNumber(int channelNumberOld, int channelNumberNew, int byteNumber, byte[] samples) {
        if (channelNumberOld == channelNumberNew) {
            return samples;
        }
        switch (byteNumber) {
            case 1:
            case 2:
                int oldLength = samples.length;
                switch (channelNumberOld) {
                    case 1:
                        switch (channelNumberNew) {
                            case 2:
                                byte[] byte2 = new byte[oldLength * 2];
                                switch (byteNumber) {
                                    case 1:
                                        // Each byte is duplicated into left and right, so [a, b]
                                        // becomes [a, a, b, b].
                                        for (int i = 0; i < oldLength; i++) {
                                            //1声道转2声道
                                            byte2[2 * i] = samples[i];
                                            byte2[2 * i + 1] = samples[i];
                                        }
                                        break;
                                    case 2:
                                        // Steps over 2-byte samples and writes each one twice. For
                                        // example, [x0, x1, y0, y1] becomes [x0, x1, x0, x1, y0,
                                        // y1, y0, y1]. The input length must be even, or samples[i
                                        // + 1] goes past the end.
                                        for (int i = 0; i < oldLength; i += 2) {
                                            //1声道转2声道
                                            byte2[2 * i] = samples[i];
                                            byte2[2 * i + 1] = samples[i + 1];
                                            byte2[2 * i + 2] = samples[i];
                                            byte2[2 * i + 3] = samples[i + 1];
                                        }
                                        break;
                                }
                                return byte2;
                        }
                        break;
                    case 2:
                        switch (channelNumberNew) {
                            case 1:
                                //2声道转1声道
                                int byte1Length = oldLength / 2;
                                byte[] byte1 = new byte[byte1Length];
                                switch (byteNumber) {
                                    case 1:
                                        for (int i = 0; i < byte1Length; i++) {
                                            //两个声道的采样取平均
                                            short balance;
                                            balance = (short) (samples[2 * i]);
                                            // Averages the two bytes as signed values, rounding
                                            // down by the shift: 100 and 50 give 75, and -3 and 0
                                            // give -2.
                                            balance = (short) ((balance + (short) (samples[2 * i + 1])) >> 1);
                                            byte1[i] = (byte) balance;
                                        }
                                        break;
                                    case 2:
                                        // i counts output bytes in steps of 2, and each step reads
                                        // one 4-byte frame starting at 2 * i. For example, i = 2
                                        // reads input bytes 4 to 7 and fills output bytes 2 and 3.
                                        for (int i = 0; i < byte1Length; i += 2) {
                                            //两个声道的short采样取平均
                                            byte[] byte1toByte2;
                                            if (AudioManager.UseJni) {
                                                byte1toByte2 = new byte[2];
                                                AudioUtils.averageShortByteArray(samples[2 * i], samples[2 * i + 1], samples[2 * i + 2], samples[2 * i + 3], Variable.isBigEnding, byte1toByte2);
                                            } else {
                                                byte1toByte2 = CommonUtil.averageShortByteArray(samples[2 * i], samples[2 * i + 1], samples[2 * i + 2], samples[2 * i + 3], Variable.isBigEnding);
                                            }
                                            byte1[i] = byte1toByte2[0];
                                            byte1[i + 1] = byte1toByte2[1];
                                        }
                                        break;
                                }
                                return byte1;
                        }
                        break;
                }
                break;
        }
        return samples;
    }
}
