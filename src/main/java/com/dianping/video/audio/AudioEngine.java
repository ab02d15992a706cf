/*
 * Mixes two raw 16-bit PCM files into one, and encodes PCM bytes or generated silence to AAC
 * through AACEncoder. composeAudio first writes the earlier-starting input alone until the byte
 * offset is used up. It then mixes both inputs chunk by chunk, replaying the second from its start
 * each time it runs out, until the first ends, with an optional fade-in and fade-out. Sample
 * conversion goes through AudioUtils when AudioManager.UseJni is set and through CommonUtil
 * otherwise, with byte order taken from Variable.isBigEnding. Both encoding methods create the
 * target file, feed 4096-byte chunks to a fresh encoder, and close everything in finally.
 */
package com.dianping.video.audio;

import android.util.Log;

import com.dianping.video.audio.manager.AudioManager;
import com.dianping.video.util.AACEncoder;
import com.dianping.video.util.AudioUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.FileUtil;
import com.dianping.video.util.LogManager;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AudioEngine {
    private static final String Tag = "AudioEngine";

    static {
        // Runs once when the class is first loaded, before any method here is used.
        b.a("dcca80650c6055b79d40a58664bdcae9");
    }

    /**
     * timeOffset is measured in bytes, since the loops add and subtract read byte counts from it:
     * a negative value means the second file starts first, a positive one the first. Returns false
     * if an exception occurs in either phase, but the output is still closed and the sources are
     * still deleted when deleteSourceFile is set.
     */
    public static boolean composeAudio(String inputFilePath, String inputFilePath2, String composedFilePath, boolean deleteSourceFile, float inputVolume1, float inputVolume2, int timeOffset) {
        boolean result = true;
        // Each 1024-byte read yields at most 512 samples, which is exactly the size of
        // outputShort.
        byte[] tmpBuffer = new byte[1024];
        byte[] tmpBuffer2 = new byte[1024];
        byte[] output = new byte[4096];
        short[] outputShort = new short[512];
        FileInputStream fileInputStream = FileUtil.getFileInputStreamFromFile(inputFilePath);
        FileInputStream fileInputStream2 = FileUtil.getFileInputStreamFromFile(inputFilePath2);
        FileOutputStream fileOutputStream = FileUtil.getFileOutputStreamFromFile(composedFilePath);
        // Used only by the fade-out, to find where the last 44100 bytes of the first file begin.
        long firstFileLength = new File(inputFilePath).length();
        // Counts the bytes written so far, including the lead-in, and drives both the fade-in and
        // the fade-out.
        long fileOffset = 0;
        int timeOffset1 = timeOffset;
        boolean firstEnd = false;
        boolean secondEnd = false;
        try {
            // 先单独写出开始较早的文件，直到偏移量用完
            while (true) {
                int tmpInt1;
                if (timeOffset1 < 0) { //第二个文件先于第一个文件开始
                    int secondRealRead = fileInputStream2.read(tmpBuffer2);
                    // At end of stream read returns -1, and -1 / 2 is 0 in Java, so no samples are
                    // converted. An odd byte count drops its last byte.
                    tmpInt1 = secondRealRead / 2;
                    for (int i2 = 0; i2 < tmpInt1; i2++) {
                        if (AudioManager.UseJni) {
                            outputShort[i2] = (short) ((int) (AudioUtils.getShort(tmpBuffer2[i2 * 2], tmpBuffer2[(i2 * 2) + 1], Variable.isBigEnding) * inputVolume2));
                        } else {
                            outputShort[i2] = (short) ((int) (CommonUtil.getShort(tmpBuffer2[i2 * 2], tmpBuffer2[(i2 * 2) + 1], Variable.isBigEnding) * inputVolume2));
                        }
                    }
                    // Moves the negative offset toward zero; for example, -3000 becomes -1976
                    // after a full 1024-byte read.
                    timeOffset1 += secondRealRead;
                    // Setting secondEnd here means the second input ran out before the offset was
                    // used up.
                    if (secondRealRead < 0) {
                        secondEnd = true;
                        break;
                    }
                    if (timeOffset1 >= 0) {
                        break;
                    }
                } else if (timeOffset1 > 0) {
                    int firstRealRead = fileInputStream.read(tmpBuffer);
                    tmpInt1 = firstRealRead / 2;
                    for (int i3 = 0; i3 < tmpInt1; i3++) {
                        if (AudioManager.UseJni) {
                            outputShort[i3] = (short) ((int) (AudioUtils.getShort(tmpBuffer[i3 * 2], tmpBuffer[(i3 * 2) + 1], Variable.isBigEnding) * inputVolume1));
                        } else {
                            outputShort[i3] = (short) ((int) (CommonUtil.getShort(tmpBuffer[i3 * 2], tmpBuffer[(i3 * 2) + 1], Variable.isBigEnding) * inputVolume1));
                        }
                    }
                    timeOffset1 -= firstRealRead;
                    if (firstRealRead < 0) {
                        firstEnd = true;
                        break;
                    }
                    if (timeOffset1 <= 0) {
                        break;
                    }
                } else {
                    // With a zero offset there is no lead-in, and mixing starts at once.
                    break;
                }
                // Lead-in chunks are written unmixed at a single volume and still counted in
                // fileOffset, so they count toward the fade-in.
                if (tmpInt1 > 0) {
                    if (AudioManager.UseJni) {
                        AudioUtils.shorts2bytes(outputShort, tmpInt1, output, Variable.isBigEnding);
                    } else {
                        CommonUtil.shorts2bytes(outputShort, tmpInt1, output, Variable.isBigEnding);
                    }
                    fileOutputStream.write(output, 0, tmpInt1 * 2);
                    fileOffset += (long) (tmpInt1 * 2);
                }
            }
            // 混合两个文件，第二个文件读完后从头循环，直到第一个文件读完
            while (!firstEnd || !secondEnd) {
                // Both inputs are read on each pass, so their positions advance together.
                int firstRealRead2 = fileInputStream.read(tmpBuffer);
                int secondRealRead2 = fileInputStream2.read(tmpBuffer2);
                // If the second read hit end of stream, minRead2 is -1, which gives zero mixed
                // samples, so every sample of this chunk comes from the first file alone.
                int minRead2 = Math.min(firstRealRead2, secondRealRead2);
                int maxRead2 = Math.max(firstRealRead2, secondRealRead2);
                // End of the first input ends mixing, even if the second still has data.
                if (firstRealRead2 < 0) {
                    break;
                }
                if (secondRealRead2 < 0) {
                    // Reopens the second input so the next pass replays it from the beginning.
                    // This chunk still uses whatever the first read returned.
                    fileInputStream2.close();
                    fileInputStream2 = FileUtil.getFileInputStreamFromFile(inputFilePath2);
                    secondEnd = true;
                }
                int minSamples = minRead2 / 2;
                int maxSamples = maxRead2 / 2;
                int index = 0;
                for (; index < minSamples; index++) {
                    if (AudioManager.UseJni) {
                        // weightShort blends the two samples at this position using their
                        // respective volumes.
                        outputShort[index] = AudioUtils.weightShort(tmpBuffer[index * 2], tmpBuffer[(index * 2) + 1], tmpBuffer2[index * 2], tmpBuffer2[(index * 2) + 1], inputVolume1, inputVolume2, Variable.isBigEnding);
                    } else {
                        outputShort[index] = CommonUtil.weightShort(tmpBuffer[index * 2], tmpBuffer[(index * 2) + 1], tmpBuffer2[index * 2], tmpBuffer2[(index * 2) + 1], inputVolume1, inputVolume2, Variable.isBigEnding);
                    }
                }
                // When the reads differ in length, the rest of the longer read is written at its
                // own volume alone. For example, reads of 1024 and 600 bytes give 300 mixed
                // samples and 212 samples from the first file.
                if (firstRealRead2 != secondRealRead2) {
                    if (firstRealRead2 > secondRealRead2) {
                        for (; index < maxSamples; index++) {
                            if (AudioManager.UseJni) {
                                outputShort[index] = (short) ((int) (AudioUtils.getShort(tmpBuffer[index * 2], tmpBuffer[(index * 2) + 1], Variable.isBigEnding) * inputVolume1));
                            } else {
                                outputShort[index] = (short) ((int) (CommonUtil.getShort(tmpBuffer[index * 2], tmpBuffer[(index * 2) + 1], Variable.isBigEnding) * inputVolume1));
                            }
                        }
                    } else {
                        for (; index < maxSamples; index++) {
                            if (AudioManager.UseJni) {
                                outputShort[index] = (short) ((int) (AudioUtils.getShort(tmpBuffer2[index * 2], tmpBuffer2[(index * 2) + 1], Variable.isBigEnding) * inputVolume2));
                            } else {
                                outputShort[index] = (short) ((int) (CommonUtil.getShort(tmpBuffer2[index * 2], tmpBuffer2[(index * 2) + 1], Variable.isBigEnding) * inputVolume2));
                            }
                        }
                    }
                }
                if (maxSamples > 0) {
                    // 开头淡入，结尾淡出
                    if (AudioManager.BeautyAudio) {
                        // Fade-in: the gain rises linearly with the bytes written, so at a
                        // fileOffset of 22050 the chunk is scaled by 0.5.
                        if (fileOffset < 44100L) {
                            CommonUtil.scaleShorts(outputShort, fileOffset * 1.0f / 44100L);
                        } else {
                            // Fade-out: with a first-file length of 1,000,000, fadeOutStart is
                            // 955,900, and at a fileOffset of 977,950 the gain is 1 - 22050/44100
                            // = 0.5. Math.max keeps the gain from going negative once the output
                            // passes that length.
                            long fadeOutStart = firstFileLength - 44100L;
                            if (fileOffset > fadeOutStart) {
                                CommonUtil.scaleShorts(outputShort, Math.max(0f, 1.0f - (fileOffset - fadeOutStart) * 1.0f / 44100L));
                            }
                        }
                    }
                    if (AudioManager.UseJni) {
                        AudioUtils.shorts2bytes(outputShort, maxSamples, output, Variable.isBigEnding);
                    } else {
                        CommonUtil.shorts2bytes(outputShort, maxSamples, output, Variable.isBigEnding);
                    }
                    fileOutputStream.write(output, 0, maxSamples * 2);
                    fileOffset += (long) (maxSamples * 2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
            result = false;
        }
        // Cleanup runs whether or not mixing failed. The output is closed first, the sources are
        // deleted if requested, and then both inputs are closed.
        try {
            fileOutputStream.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (deleteSourceFile) {
            FileUtil.deleteFile(inputFilePath);
            FileUtil.deleteFile(inputFilePath2);
        }
        try {
            fileInputStream.close();
            fileInputStream2.close();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        return result;
    }

    /**
     * 将pcm数据编码成aac数据
     */
    public static boolean encodeAacFromPcm(String pcmFilePath,String aacFilePath) {
        // A failure to create the target is only printed; the FileOutputStream below then either
        // creates the file or throws, which returns false.
        File pcmData = new File(pcmFilePath);
        File aacData = new File(aacFilePath);
        if (!aacData.exists()) {
            try {
                aacData.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // Each call makes a fresh encoder, which is closed in finally on every path.
        AACEncoder encoder = new AACEncoder();
        byte[] buf = new byte[4096];
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(pcmData);
            fos = new FileOutputStream(aacData);
            int read = -1;
            // Stops on end of stream. The bytes of each read go to the encoder, and its output is
            // appended as it arrives.
            while ((read = fis.read(buf)) != -1) {
                // A short final read is copied to its exact length so the encoder never sees stale
                // bytes from the previous chunk. For example, a 10000-byte file gives reads of
                // 4096, 4096 and 1808.
                byte[] aac = encoder.encode(read == buf.length ? buf : Arrays.copyOf(buf, read));
                Log.d("encodeAACFromPCM", "read size=" + read + " result size=" + aac.length);
                fos.write(aac);
            }
            fos.flush();
            // Returns true only after every chunk was encoded and written and the stream was
            // flushed.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
            return false;
        } finally {
            // Each close has its own try, so a failure closing the input does not skip closing the
            // output or the encoder.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            encoder.close();
        }
    }
    /**
     * 将空白pcm数据编码成aac数据
     */
    public static boolean encodeEmptyAacFile(String aacFilePath,long time) {
        // time is the number of zero bytes of PCM to encode; new arrays are all zeros, so each
        // chunk encodes silence.
        File aacData = new File(aacFilePath);
        if (!aacData.exists()) {
            try {
                aacData.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        AACEncoder encoder = new AACEncoder();
        byte[] buf = new byte[4096];
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(aacData);
            // The do-while encodes at least one chunk, so a time of 0 still encodes an empty
            // buffer. For example, a time of 10000 encodes 4096, 4096 and then a fresh 1808-byte
            // buffer, after which time drops to -2288 and the loop stops.
            do{
                if(time<4096){
                    // A negative time makes this array size negative, which throws; the exception
                    // is caught below and the method returns false.
                    buf = new byte[(int) time];
                }
                byte[] aac = encoder.encode(buf);
                Log.d("encodeAACFromPCM", "read size=" + 0 + " result size=" + aac.length);
                fos.write(aac);
                time = time-4096;
            }while (time>0);

            fos.flush();
            // Every exception path logs the exception and returns false, and finally still closes
            // the stream and the encoder.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getLogManager().addLog(e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            encoder.close();
        }
    }
}
