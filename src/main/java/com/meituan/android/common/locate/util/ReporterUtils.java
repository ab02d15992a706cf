/*
 * Provides file and byte helpers for report data: recursive deletion, whole-file text write and
 * read, and GZIP compression and decompression of byte arrays or streams. delete, writeFile and
 * readFile are synchronized on the class, so only one thread at a time works on files through
 * them, while the GZIP methods share no state. Apart from delete, each method logs its exceptions
 * and signals failure through its result rather than throwing.
 */
package com.meituan.android.common.locate.util;

import com.meituan.android.paladin.b;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ReporterUtils {
    static {
        b.a("b1ea8a8579b763a2c66be09dbc7da9ba");
    }

    /**
     * 删除文件
     */
    public static synchronized void delete(File f) {
        // Only regular files are removed. For a directory it recurses into the entries, and a null
        // from listFiles skips it. Directory entries themselves stay in place.
        if (f.isFile()) {
            f.delete();
        } else if (f.isDirectory()) {
            File[] items = f.listFiles();
            if (items != null) {
                for (File item : items) {
                    delete(item);
                }
            }
        }
    }

    /**
     * write file
     */
    public static synchronized boolean writeFile(File file, String cont, boolean append) {
        // Returns true once write, flush and close succeed. If any of them fails, finally flushes
        // and closes again and a failure there is only logged. Synchronized on the class, so it is
        // serialized with readFile and delete.
        FileWriter w = null;
        try {
            // append true adds to the end of the file, while false replaces its contents. Text is
            // encoded in the platform default charset.
            w = new FileWriter(file, append);
            w.write(cont);
            w.flush();
            w.close();
            // Clearing w keeps finally from flushing and closing a writer that is already closed.
            w = null;
            return true;
        } catch (Exception e) {
            LogUtils.log(ReporterUtils.class, e);
        } finally {
            if (w != null) {
                try {
                    w.flush();
                    w.close();
                } catch (IOException e) {
                    LogUtils.log(ReporterUtils.class, e);
                }
            }
        }
        return false;
    }

    /**
     * read file
     */
    public static synchronized String readFile(File file) {
        BufferedReader br = null;
        FileReader fr = null;
        String cont = null;
        // A null or missing file gives null rather than an empty string, so callers can tell
        // absence from an empty file.
        if (file == null) {
            return cont;
        }
        if (!file.exists()) {
            return cont;
        }
        try {
            StringBuilder contBuilder = new StringBuilder();
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            String strTmp = "";
            // readLine strips line terminators and the lines are joined with no separator, so a
            // file holding "a", a newline and "b" reads back as "ab". An exception leaves cont
            // null.
            while ((strTmp = br.readLine()) != null) {
                contBuilder.append(strTmp);
            }
            cont = contBuilder.toString();
        } catch (Exception e) {
            LogUtils.log(ReporterUtils.class, e);
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                LogUtils.log(ReporterUtils.class, e);
            }
        }

        return cont;
    }

    public static byte[] gz(final byte[] data) {
        byte[] r;
        try {
            final ByteArrayOutputStream bout = new ByteArrayOutputStream();
            final GZIPOutputStream gout = new GZIPOutputStream(bout);
            // The GZIP stream must be closed before toByteArray, because close finishes the
            // deflater and writes the GZIP trailer. A null input fails inside the try and returns
            // null.
            gout.write(data);
            gout.close();
            r = bout.toByteArray();
            bout.close();
            LogUtils.d("ReporterUtils execute gz result: " + r.length + ", original size: "
                              + data.length);
        } catch (Exception e) {
            r = null;
            LogUtils.log(ReporterUtils.class, e);
        }
        return r;
    }

    /**
     * data unzip
     *
     * @return byte[]
     */
    public static byte[] ungz(final byte[] data) {
        // Decompressed bytes land in a fixed 50 KB buffer in reads of at most 2048 bytes, with len
        // tracking how much is filled. Only the filled prefix is copied out, so 5000 decompressed
        // bytes return a 5000-byte array. A failure before that copy returns null.
        final int size = 1024 * 50;
        byte[] unGZipData = new byte[size];
        byte[] newByte = null;
        int len = 0;
        try {
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
            final GZIPInputStream gzip = new GZIPInputStream(inputStream);
            final DataInputStream dataInputStream = new DataInputStream(gzip);
            while (true) {
                int read = dataInputStream.read(unGZipData, len, 2048);
                if (read == -1) {
                    break;
                }
                len += read;
            }
            newByte = new byte[len];
            System.arraycopy(unGZipData, 0, newByte, 0, len);
            dataInputStream.close();
            gzip.close();
            inputStream.close();
        } catch (Exception e) {
            LogUtils.d("ReportUtils execute unzip error");
        }
        return newByte;
    }

    /**
     * data unzip
     *
     * @return byte[]
     */
    public static byte[] ungz(InputStream inputStream) {
        int len = 0;
        // Uses the same read loop as the array form, but with a 10 KB buffer. On success it also
        // closes the caller's stream.
        final byte[] unGZipData = new byte[1024 * 10];
        byte[] newByte = null;
        try {
            final GZIPInputStream gzip = new GZIPInputStream(inputStream);
            final DataInputStream dataInputStream = new DataInputStream(gzip);
            while (true) {
                int read = dataInputStream.read(unGZipData, len, 2048);
                if (read == -1) {
                    break;
                }
                len += read;
            }
            newByte = new byte[len];
            System.arraycopy(unGZipData, 0, newByte, 0, len);
            dataInputStream.close();
            gzip.close();
            inputStream.close();
        } catch (Exception e) {
            LogUtils.d("ReportUtils execute unzip error");
        }
        return newByte;
    }
}
