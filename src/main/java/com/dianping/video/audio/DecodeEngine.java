/*
 * Decodes the audio track of a media file into raw PCM with Android's MediaExtractor and
 * MediaCodec, writes the PCM to an output file, and resamples it to 44100 Hz when the decoder's
 * rate differs. decodeMusicFile opens the source, picks a track, reads its format with fallback
 * defaults, and creates and configures a decoder. It then hands the extractor and codec to
 * getDecodeData, which runs the input/output buffer loop and releases both when the loop ends.
 * Each decoded chunk inside the start/end window goes through convertByteNumber and
 * convertChannelNumber before it is written, and sample bytes follow the order in
 * Variable.isBigEnding.
 */
package com.dianping.video.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.dianping.video.audio.manager.AudioManager;
import com.dianping.video.util.AudioUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.FileUtil;
import com.dianping.video.util.LogManager;
import com.meituan.android.paladin.b;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Only static methods are offered; the private constructor keeps the class from being
 * instantiated.
 */
public class DecodeEngine {

    private static final String Tag = "DecodeEngine";

    static {
        b.a("68e25c1f3360fe45dce5bc08869fb83b");
    }

    private DecodeEngine() {

    }

    //将输入的音频文件解码成pcm并写入输出文件
    public static boolean decodeMusicFile(String path, String outpath, long startTimeUs, long endTimeUs, boolean isGetDurationTime, long[] fullCutTime) {
        // trackIndex starts at 0, and the scan below moves it to the first track whose mime begins
        // with "audio/" only when isGetDurationTime is true; otherwise track 0 is decoded whatever
        // it holds.
        int trackIndex = 0;
        MediaExtractor extractor = new MediaExtractor();
        MediaFormat mediaFormat;
        MediaCodec mediaCodec = null;
        int miSampleRate, miChannelCount;
        long durationTime;
        long endDecodePositon;
        String miMime;
        String str = "";

        // A source that cannot be opened releases the extractor and returns false before any track
        // is read.
        try {
            extractor.setDataSource(path);
        }catch (Exception e) {
            e.printStackTrace();
            extractor.release();
            return false;
        }

        // If no track matches, trackIndex stays 0.
        if (isGetDurationTime) {
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                mediaFormat = extractor.getTrackFormat(i);
                str = mediaFormat.containsKey(MediaFormat.KEY_MIME) ? mediaFormat.getString(MediaFormat.KEY_MIME) : "";
                if (!CommonUtil.isEmpty(str) && str.startsWith("audio/")) {
                    trackIndex = i;
                    break;
                }
            }
        }
        try {
            mediaFormat = extractor.getTrackFormat(trackIndex);//从文件中读取音轨信息。
            // Absent keys fall back to 44100 Hz, one channel and a duration of 0.
            miSampleRate = mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) : 44100;
            miChannelCount = mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1;
            durationTime = mediaFormat.containsKey(MediaFormat.KEY_DURATION) ? mediaFormat.getLong(MediaFormat.KEY_DURATION) : 0;
            // The end is clamped to the track duration, and is the duration outright when
            // isGetDurationTime is true. With a duration of 30,000,000 µs, endTimeUs 45,000,000
            // becomes 30,000,000 while 10,000,000 stays 10,000,000; with no duration key any
            // positive endTimeUs becomes 0.
            endDecodePositon = (isGetDurationTime || endTimeUs > durationTime) ? durationTime : endTimeUs;
            miMime = mediaFormat.containsKey(MediaFormat.KEY_MIME) ? mediaFormat.getString(MediaFormat.KEY_MIME) : "";
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
            extractor.release();
            return false;
        }

        // Only element 0 is written, and it receives the track duration before decoding starts, so
        // callers get it even if the decoder later fails.
        if (fullCutTime != null)
            fullCutTime[0] = durationTime;

        Log.d(Tag, "Track info: mime:" + miMime + " 采样率sampleRate:" + miSampleRate + " channels:" + miChannelCount
                + " duration:" + durationTime);

        // An empty or non-audio mime skips decoding and ends in the release and false return
        // below.
        if (!CommonUtil.isEmpty(miMime)) {
            if (miMime.startsWith("audio/")) {
                //创建一个给定格式的、已经配置好的解码器
                if (miMime.equals("audio/ffmpeg")) {
                    // Both the local mime and the format are rewritten so the decoder lookup and
                    // configure see the same type.
                    miMime = MediaFormat.MIMETYPE_AUDIO_MPEG;//将ffmpeg转成对应mp3格式解码类型mp3
                    mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
                }

                try {
                    mediaCodec = MediaCodec.createDecoderByType(miMime);
                    mediaCodec.configure(mediaFormat, null, null, 0);//配置解码器
                } catch (Exception e) {
                    e.printStackTrace();
                    LogManager.getLogManager().addLog(e);
                    // createDecoderByType may throw before mediaCodec is assigned, hence the null
                    // check.
                    if (mediaCodec != null)
                        mediaCodec.release();
                    extractor.release();
                    return false;
                }
                // true means the decoder was created and configured and every PCM chunk was
                // written; other errors while decoding are logged inside getDecodeData.
                return getDecodeData(extractor, mediaCodec, outpath, miSampleRate, miChannelCount, startTimeUs, endDecodePositon, trackIndex);
            }
        }
        extractor.release();
        return false;
    }

    /**
     * 获取音频AudioTrack的原始数据，写入文件
     */
    public static boolean getDecodeData(MediaExtractor extractor, MediaCodec mediaCodec, String outfile, int miSampleRate, int miChannelCount,
                                     long startTimeUs, long endTimeUs, int trackIndex) {
        // From here on the extractor and codec belong to this method, which stops and releases
        // both after the loop.
        boolean mDecodeDone = false;//标记：“解码完成”
        ByteBuffer[] codecInputBuffers;//输入缓存数组
        ByteBuffer[] codecOutputBuffers;//输出缓存数组
        MediaCodec.BufferInfo bufferInfo;//缓冲区信息：解码时更新缓冲区信息
        // Dequeue calls wait at most 100 µs, so the loop polls rather than blocking.
        long timeoutUs = 100;//dequeue*方法需要

        long currentTimeStartMillis = System.currentTimeMillis();//过程开始前的系统时间
        long mCurrentTimeMillis = currentTimeStartMillis;
        int inputIndex;//输入buffer索引
        int outputIndex;//输出buffer索引

        MediaFormat decodeOutFormat = null;
        try {
            decodeOutFormat = mediaCodec.getOutputFormat();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This format is read before start(); when "bit-width" is absent byteNumber is 0 and
        // convertByteNumber leaves chunks untouched. A width of 16 gives byteNumber 2 (no
        // conversion), and 8 gives 1 (widened to 2 bytes).
        int bitDepth = decodeOutFormat != null ? decodeOutFormat.containsKey("bit-width") ? decodeOutFormat.getInteger("bit-width") : 0 : 0;
        int byteNumber = bitDepth / 8;

        mediaCodec.start();
        // These arrays are indexed by the dequeue results; the output array is refreshed on
        // INFO_OUTPUT_BUFFERS_CHANGED below.
        codecInputBuffers = mediaCodec.getInputBuffers();
        codecOutputBuffers = mediaCodec.getOutputBuffers();

        //选择音轨，后面读取数据的方法就是从这里指定的音轨读取
        extractor.selectTrack(trackIndex);

        bufferInfo = new MediaCodec.BufferInfo();
        // A null stream is tolerated: chunks are still decoded but never written, and closing is
        // skipped.
        BufferedOutputStream bos = FileUtil.getBufferedOutputStreamFromFile(outfile);

        // Holds the timestamp of the latest queued input sample; the start and end checks below
        // compare against it rather than bufferInfo.presentationTimeUs, so trimming follows input
        // timing.
        long sampleTime = 0;
        boolean isInputDone = false;
        boolean writeFailed = false;
        while (!mDecodeDone){
            // After the end-of-stream input is queued the loop keeps reading output until the
            // codec returns its end-of-stream buffer.

            mCurrentTimeMillis = System.currentTimeMillis();
            if (mCurrentTimeMillis - currentTimeStartMillis <= 1000)
                mCurrentTimeMillis = currentTimeStartMillis;
            currentTimeStartMillis = mCurrentTimeMillis;

            //======输入======
            try {
                // Once end-of-stream has been queued, -1 skips the input side and only output is
                // drained.
                inputIndex = isInputDone ? -1 : mediaCodec.dequeueInputBuffer(timeoutUs);//获取输入缓存的索引
                if (inputIndex >= 0) {
                    int sampleSize;
                    int flag = 0;

                    ByteBuffer inputBuffer = codecInputBuffers[inputIndex];//获取输入缓存
                    sampleSize = extractor.readSampleData(inputBuffer,0);//将一部分音频数据读取到inputBuffer中，大小为sampleSize
                    // A negative size means the track has no more samples, so an empty buffer is
                    // queued with the end-of-stream flag and the previous sampleTime.
                    if (sampleSize < 0) {
                        sampleSize = 0;
                        isInputDone = true;
                    } else {
                        sampleTime = extractor.getSampleTime();//获取解码时间
                    }

                    if (isInputDone)
                        flag = MediaCodec.BUFFER_FLAG_END_OF_STREAM;//结束标志

                    mediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime, flag);//通知解码器 缓冲区索引为inputIndex的buffer可用
                    // Advancing only after a real sample keeps the extractor on the next unread
                    // frame.
                    if (!isInputDone)//提取下一帧数据
                        extractor.advance();
                }

                //======输出======
                outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, timeoutUs);//获取输出buffer的索引
                // The chunk is copied out before releaseOutputBuffer because the codec may reuse
                // that buffer afterwards.
                if (outputIndex>=0) {
                    //buf代表从解码器中获取的解码帧数据
                    ByteBuffer outputBuffer = codecOutputBuffers[outputIndex];//获取解码后的buffer数组
                    //新建一个存储解码后的帧数据的数组
                    byte[] chunk = new byte[bufferInfo.size];
                    //buffer数据转为该数组
                    outputBuffer.get(chunk);
                    //音频解码清空outbuffer
                    outputBuffer.clear();
                    //通知解码器释放缓冲区
                    mediaCodec.releaseOutputBuffer(outputIndex, false);

                    // The end-of-stream buffer may be empty; mDecodeDone stops the loop after this
                    // pass.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {//读到音频文件结尾时，才置解码结束标志
                        mDecodeDone = true;
                    }

                    // Empty chunks are never written. For chunks handled while sampleTime is
                    // before startTimeUs, continue drops them and also skips the end check below.
                    if (chunk.length > 0 && bos != null) {
                        if (sampleTime < startTimeUs) {//解码采样时间戳未到剪辑头部时，继续解码
                            continue;
                        }
                        byte[] fixBytes;
                        // The target is 2-byte mono: 8-bit input is widened, and for 2-channel
                        // input the second call averages each left/right pair, so 8 bytes holding
                        // two stereo frames become 4 bytes holding two mono samples. Other channel
                        // counts pass through unchanged.
                        byte[] convertedBytes = convertByteNumber(byteNumber, 2, chunk);
                        convertedBytes = convertChannelNumber(miChannelCount, 1, 2, convertedBytes);
                        fixBytes = convertedBytes;

                        try {
                            // A failed write ends decoding, and the result is false.
                            bos.write(fixBytes);
                        } catch (Exception e) {
                            e.printStackTrace();
                            writeFailed = true;
                            break;
                        }
                    }

                    // The chunk that crosses the end has already been written, and break leaves
                    // without waiting for the codec's end-of-stream buffer. With endTimeUs
                    // 10,000,000, a chunk handled while sampleTime is 10,023,000 is written and
                    // then decoding stops.
                    if (sampleTime > endTimeUs) {
                        break;
                    }//采样点时间戳超过剪辑尾部时，停止解码
                } else {
                    switch (outputIndex) {
                        // The continue statements in this switch restart the while loop.
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            codecOutputBuffers = mediaCodec.getOutputBuffers();
                            Log.d(Tag, "MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED[AudioDecoder]output buffers have changed.");
                            continue;
                        // The new rate, channel count and sample width apply to every later chunk
                        // and to the resample decision after the loop.
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            decodeOutFormat = mediaCodec.getOutputFormat();
                            miSampleRate = decodeOutFormat.containsKey("sample-rate") ? decodeOutFormat.getInteger("sample-rate") : miSampleRate;
                            miChannelCount = decodeOutFormat.containsKey("channel-count") ? decodeOutFormat.getInteger("channel-count") : miChannelCount;
                            bitDepth = decodeOutFormat != null ? decodeOutFormat.containsKey("bit-width") ? decodeOutFormat.getInteger("bit-width") : 0 : 0;
                            byteNumber = bitDepth / 8;
                            Log.d(Tag, "MediaCodec.INFO_OUTPUT_FORMAT_CHANGED [AudioDecoder]output format has changed to " + mediaCodec.getOutputFormat());
                            Log.d(Tag, "sampleRate:" + miSampleRate + "    channelCount:" + miChannelCount + "   byteNumber:" + byteNumber);
                            break;
                        // Other negative indices, such as a dequeue timeout, are logged and polled
                        // again.
                        default:
                            Log.d(Tag, "error [AudioDecoder] dequeueOutputBuffer returned " + outputIndex);
                            continue;
                    }
                }
            } catch (Exception e) {
                // Any exception here ends the loop; the stream, codec and extractor are still
                // closed below.
                e.printStackTrace();
                LogManager.getLogManager().addLog(e);
                mDecodeDone = true;
            }
        }
        // The stream is closed before resampling so the file holds every written byte when it is
        // read back.
        if (bos != null) {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //重新采样
        if (miSampleRate != 44100) {
            // Resampling runs on the finished file; its errors are logged inside resample and do
            // not change the result.
            resample(miSampleRate, outfile);
        }

        //释放MediaCodec资源
        if (mediaCodec != null) {
            // Stop comes before release, following the MediaCodec lifecycle.
            mediaCodec.stop();
            mediaCodec.release();
        }
        if (extractor != null) {
            extractor.release();
        }
        return !writeFailed;
    }

    /**
     * Resamples the PCM file from miSampleRate to 44100 Hz into a sibling file named outfile plus
     * "new", then renames it over outfile. On an IOException the rename is skipped and outfile
     * keeps its original rate.
     */
    private static void resample(int miSampleRate, String outfile) {
        String outfileNew = outfile + "new";
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(new File(outfile));
            outputStream = new FileOutputStream(new File(outfileNew));
            SSRC ssrc = new SSRC(inputStream, outputStream, miSampleRate, 44100, 2, 2, 1, Integer.MAX_VALUE, 0, 0, true);
            // Both streams are closed before the rename so the new file is complete; the finally
            // block closes them again through AudioDecodeFactory.closeQuietly, which covers an
            // exception thrown before this point.
            inputStream.close();
            outputStream.close();
            FileUtil.renameFile(outfileNew, outfile);
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
        } finally {
            AudioDecodeFactory.closeQuietly(inputStream);
            AudioDecodeFactory.closeQuietly(outputStream);
        }
    }

    /**
     * 转换每个采样点的字节数（1、2字节之间）
     */
    private static byte[] convertByteNumber(int srcByteNumber, int dstByteNumber, byte[] src) {
        // Converts between 1- and 2-byte samples; equal sizes and any other pair return the same
        // src array unchanged.
        if (srcByteNumber == dstByteNumber)
            return src;

        byte[] byte2 = null;
        int length = src.length;
        switch (srcByteNumber) {
            case 1:
                switch (dstByteNumber) {
                    case 2:
                        // Each source byte becomes one 2-byte sample, doubling the length; 128
                        // maps to 0 and 0 to -32768.
                        byte2 = new byte[length * 2];
                        for (int i = 0; i < length; i++) {
                            byte[] tmp;
                            if (AudioManager.UseJni) {
                                tmp = new byte[2];
                                // Unsigned samples are centred and multiplied by 256, mapping 0 to
                                // -32768 and 255 to 32512; bytes go out in native order.
                                AudioUtils.getBytes((short) (((src[i] & 0xFF) - 128) * 256), Variable.isBigEnding, tmp);
                            } else {
                                // [0,255] -> [-32768, 32767]
                                tmp = CommonUtil.getBytes((short) (((src[i] & 0xFF) - 128) * 256), Variable.isBigEnding);
                            }
                            byte2[i * 2] = tmp[0];
                            byte2[i * 2 + 1] = tmp[1];
                        }
                        return byte2;
                }
                break;
            case 2:
                switch (dstByteNumber) {
                    case 1:
                        // Each 2-byte sample is divided by 256, truncating toward zero: 1000
                        // becomes 3 and -1000 becomes -3. An odd trailing byte is dropped.
                        byte2 = new byte[length / 2];
                        for (int i = 0; i < length / 2; i++) {
                            byte tmp;
                            if (AudioManager.UseJni) {
                                // [-32768, 32767] -> [-128,127]
                                tmp = (byte) (AudioUtils.getShort(src[i * 2], src[i * 2 + 1], Variable.isBigEnding) / 256);
                            } else {
                                tmp = (byte) (CommonUtil.getShort(src[i * 2], src[i * 2 + 1], Variable.isBigEnding) / 256);
                            }
                            byte2[i] = tmp;
                        }
                        return byte2;
                }
        }
        return src; //any other bytes number
    }

    /**
     * Converts between mono and stereo for 1- or 2-byte samples, returning src itself when the
     * channel counts match or the combination is not handled.
     */
    private static byte[] convertChannelNumber(int srcChannelNumber, int dstChannelNumber, int byteNumber, byte[] src) {
        //只支持每个声道的采样精度为1、2字节的音频的转换
        if (srcChannelNumber == dstChannelNumber)
            return src;

        byte[] byte2 = null;
        byte byte1_0, byte1_1;
        byte[] byte2_0;

        int length = src.length;
        switch (byteNumber) {
            case 1:
                switch (srcChannelNumber) {
                    case 1:
                        switch (dstChannelNumber) {
                            case 2:
                                // Each 1-byte mono sample is copied into both the left and right
                                // slot.
                                byte2 = new byte[length * 2];
                                for (int i = 0; i < length; i++) {
                                    byte1_0 = src[i];
                                    byte2[i * 2] = byte1_0;
                                    byte2[i * 2 + 1] = byte1_0;
                                }
                                return byte2;
                        }
                        break;
                    case 2:
                        switch (dstChannelNumber) {
                            case 1:
                                byte2 = new byte[length / 2];
                                for (int i = 0; i < length / 2; i += 2) {
                                    byte1_0 = src[i * 2];
                                    byte1_1 = src[i * 2 + 1];
                                    short short_0 = byte1_0;
                                    short short_1 = byte1_1;
                                    byte2[i] = (byte) ((short_0 + short_1) >> 1);
                                }
                                return byte2;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (srcChannelNumber) {
                    case 1:
                        switch (dstChannelNumber) {
                            case 2:
                                // Each 2-byte mono sample is written twice, doubling the length: 4
                                // bytes in, 8 bytes out.
                                byte2 = new byte[length * 2];
                                for (int i = 0; i < length; i += 2) {
                                    byte1_0 = src[i];
                                    byte1_1 = src[i + 1];
                                    byte2[i * 2] = byte1_0;
                                    byte2[i * 2 + 1] = byte1_1;
                                    byte2[i * 2 + 2] = byte1_0;
                                    byte2[i * 2 + 3] = byte1_1;
                                }
                                return byte2;
                        }
                        break;
                    case 2:
                        switch (dstChannelNumber) {
                            case 1:
                                // Each 4-byte stereo frame yields one averaged 2-byte mono sample,
                                // halving the length, with bytes read and written in
                                // Variable.isBigEnding order.
                                byte2 = new byte[length / 2];
                                for (int i = 0; i < length / 2; i += 2) {
                                    if (AudioManager.UseJni) {
                                        byte2_0 = new byte[2];
                                        AudioUtils.averageShortByteArray(src[i * 2], src[i * 2 + 1], src[i * 2 + 2], src[i * 2 + 3], Variable.isBigEnding, byte2_0);
                                    } else
                                        byte2_0 = CommonUtil.averageShortByteArray(src[i * 2], src[i * 2 + 1], src[i * 2 + 2], src[i * 2 + 3], Variable.isBigEnding);
                                    byte2[i] = byte2_0[0];
                                    byte2[i + 1] = byte2_0[1];
                                }
                                return byte2;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return src;//any other bytes number
    }
}
