/*
 * Static helpers for appending to and reading files, deleting batches, handling files whose names
 * are numeric timestamps, gzip compression, a per-byte bit flip and Base32 encoding. They share no
 * state and do not call each other. I/O errors are logged and turned into null, false or a plain
 * return instead of being thrown.
 */
package com.meituan.android.common.locate.log.utils;

import android.text.TextUtils;

import com.meituan.android.common.locate.log.Alog;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.MTDateUtils;
import com.meituan.android.paladin.b;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class FileUtils {
    private static final String base32Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    static {
        b.a("c411819e2921d87f3bba6c7edbd80d2e");
    }

    /**
     * Append mode keeps existing bytes and creates a missing file. A sync failure is only logged.
     * Open and write errors are logged and swallowed, so callers get no failure signal.
     */
    public static final void writeFile(File file, byte[] data, boolean needSync) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            out.write(data);

            if (needSync) {
                try {
                    out.getFD().sync();
                } catch (Throwable e) {
                    LogUtils.log(e);
                }
            }
        } catch (FileNotFoundException e) {
            LogUtils.log(FileUtils.class, e);
        } catch (IOException e) {
            LogUtils.log(FileUtils.class, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.log(e);
                }
            }
        }
    }

    /**
     * Gives null when the file can't be opened or reading throws; otherwise the buffer is sized by
     * available() and filled by one read call.
     */
    public static final byte[] readFile(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return null;
        }
        try {
            byte[] data = new byte[in.available()];
            in.read(data);
            in.close();
            return data;
        } catch (IOException e) {
            LogUtils.log(FileUtils.class, e);
            try {
                in.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    /**
     * Returns false only for a null or empty array; otherwise it returns true even if some deletes
     * failed, since their results are ignored.
     */
    public static boolean deleteFile(File[] files) {
        if (files == null || files.length == 0) {
            return false;
        }
        for (File file : files) {
            LogUtils.d("delete" + file.getName() + "because local file too much");
            file.delete();
        }
        return true;
    }

    /**
     * Example: names 1700, abc and 1800 give "1800". Non-numeric names are skipped, and values of
     * zero or below never beat the starting 0.
     */
    public static String findLatestFileName(File[] files) {
        long latestFileName = 0L;

        for (File file : files) {
            try {
                long fileCreatedTime = Long.parseLong(file.getName());

                if (fileCreatedTime > latestFileName) {
                    latestFileName = fileCreatedTime;
                }
            } catch (NumberFormatException e) {
                // ignore this
            }
        }
        // 0代表没找到满足条件的, 返回null
        if(latestFileName == 0L){
            return null;
        }
        return String.valueOf(latestFileName);
    }

    /**
     * A null, missing or non-numeric file gives false; otherwise the name's value is compared with
     * the start time returned by MTDateUtils.searchStartTime(period).
     */
    public static boolean fileInPeriod(File file, long period) {
        boolean inperiod = false;
        if (file != null && file.exists()) {
            try {
                long fileCreatedTime = Long.parseLong(file.getName());
                inperiod = fileCreatedTime >= MTDateUtils.searchStartTime(period);
                LogUtils.d("fileCreatedTime : " + fileCreatedTime + " curr : " + System.currentTimeMillis() + "inperiod : " + inperiod);

            } catch (NumberFormatException e) {
                LogUtils.log(e);
            }
        }
        return inperiod;
    }


    /**
     * Uses the platform default charset; null or empty input and I/O errors give null.
     */
    public static byte[] compressForGzip(String unGzipStr) {
        if (TextUtils.isEmpty(unGzipStr)) {
            return null;
        }
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gzip = null;
        try {
            baos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(baos);
            gzip.write(unGzipStr.getBytes());
            // Closing the gzip stream first writes its remaining compressed data and trailer into
            // baos; calling toByteArray before this would give a cut-short stream.
            gzip.close();
            byte[] zipBytes = baos.toByteArray();
            baos.flush();
            baos.close();
            return zipBytes;
        } catch (UnsupportedEncodingException e) {
            LogUtils.log(e);
        } catch (IOException e) {
            LogUtils.log(FileUtils.class, e);
        }
        return null;
    }

    public static byte[] encryptStr(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        byte[] buff;
        try {
            buff = raw.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.d("encryptStr exception: " + e.getMessage());
            return null;
        }
        for (int i = 0; i < buff.length; i++) {
            // ~b ^ 0x7f equals b ^ 0xFF ^ 0x7F, which is b ^ 0x80, so only the top bit flips. For
            // example, 0x41 becomes 0xC1, and applying the step twice restores the input.
            buff[i] = (byte) ((byte) ~buff[i] ^ 0x7f);
        }
        return buff;
    }

    /**
     * Takes 5 bits at a time, high bits first. shift is the number of bits of input[pos] already
     * used, and a last partial group is zero-filled with no padding added. Example: 0xFF gives 31
     * ('7'), then its last 3 bits 111 shifted left by 2 give 28 ('4'), so the result is "74".
     */
    public static String encodeBase32(byte[] input) {

        StringBuffer output = new StringBuffer((input.length + 7) * 8 / 5);
        int pos = 0;
        int shift = 0;
        while (pos < input.length) {
            int b = (input[pos] >= 0 ? input[pos] : (input[pos] + 256));
            int index;
            // More than 3 bits used means fewer than 5 remain in this byte, so the group continues
            // into the next byte.
            if (shift > 3) {
                index = (b & (0xFF >> shift));
                shift = (shift + 5) % 8;
                // shift now equals the number of bits still needed from the next byte, so the
                // index is shifted left to make room for them.
                index <<= shift;
                pos++;
                if (pos < input.length) {
                    int nextByte = (input[pos] >= 0 ? input[pos] : (input[pos] + 256));
                    index |= nextByte >> (8 - shift);
                }
            } else {
                // The whole group lies inside this byte; when shift wraps to 0 the group ended
                // exactly at the byte boundary.
                index = (b >> (8 - (shift + 5))) & 0x1F;
                shift = (shift + 5) % 8;
                if (shift == 0) {
                    pos++;
                }
            }
            output.append(base32Chars.charAt(index));
        }
        return output.toString();
    }

    private static void recordFileDeleted(final String fileName) {
        FakeMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Alog.w("Alog", "deleted file because too much:" + fileName);
            }
        });
    }

}
