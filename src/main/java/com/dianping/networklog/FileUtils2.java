/*
 * Static file helpers for the logging code: read a whole file into a string, overwrite a file with
 * a string, copy one file to another, delete a directory tree and compute a file's MD5 hex string.
 * I/O failures are caught rather than thrown, so callers see them only as a null or false result,
 * or not at all for the void helpers. Each opened stream is closed through closeQuietly in a
 * finally block. copyFile and computeMd5 take their read buffers from the shared bufferPool.
 */
package com.dianping.networklog;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

class FileUtils2 {
    static {
        com.meituan.android.paladin.b.a("10e1c3a933b7ed682061c26c08b73214");
    }

    /**
     * Shared by all callers of this class; copyFile and computeMd5 each ask it for a 1024-byte
     * buffer.
     */
    static final ByteArrayPool bufferPool = new ByteArrayPool(1024);

    /**
     * Reads the file into an array sized by file.length() and decodes it with the platform default
     * charset. Returns null if the file cannot be opened or read, or if the stream ends early; an
     * empty file gives an empty string because the loop never runs.
     */
    static String readFileToString(File file) {
        String content = null;
        FileInputStream stream = null;

        try {
            stream = new FileInputStream(file);
            int length = (int) file.length();
            byte[] buffer = new byte[length];
            int offset = 0;

            // A single read may return fewer bytes than asked, so the loop runs until remaining
            // reaches zero; e.g. a 3000-byte file read as 1024, 1024 and 952 bytes ends with
            // offset 3000.
            for (int remaining = length; remaining > 0; ) {
                int read = stream.read(buffer, offset, remaining);
                if (read == -1) {
                    // Fewer bytes were available than length() reported, so null is returned
                    // instead of a partial string; the finally block still closes the stream.
                    return null;
                }

                offset += read;
                remaining -= read;
            }

            content = new String(buffer);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(stream);
        }

        return content;
    }

    /**
     * Accepts null and swallows any IOException from close(), so cleanup in a finally block cannot
     * replace the method's own result.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * Truncates the file, because the stream is opened without append, and writes the string in
     * the platform default charset. An IOException is dropped without telling the caller.
     */
    static void writeStringToFile(File file, String content) {
        FileOutputStream stream = null;

        try {
            stream = new FileOutputStream(file);
            stream.write(content.getBytes());
        } catch (IOException e) {
            return;
        } finally {
            closeQuietly(stream);
        }

    }

    /**
     * File.delete() removes only empty directories, so clearDirectory empties the tree first,
     * recursing back through deletePath for subdirectories. For a plain file, clearDirectory
     * returns false and the file is deleted directly. Null or empty paths are ignored, and
     * exceptions are printed.
     */
    static void deletePath(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return;
            }

            clearDirectory(path);
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends to target when append is true and truncates it otherwise. Returns true only if the
     * whole stream was copied without an IOException.
     */
    static boolean copyFile(File source, File target, boolean append) {
        boolean copied = false;
        FileInputStream input = null;
        FileOutputStream output = null;

        try {
            try {
                input = new FileInputStream(source);
                output = new FileOutputStream(target, append);
                byte[] buffer = bufferPool.take(1024);

                int read;
                // Each chunk is written with the count actually read, so a short final read (e.g.
                // 300 of 1024 bytes) copies no stale bytes from the buffer.
                while ((read = input.read(buffer)) >= 0) {
                    output.write(buffer, 0, read);
                    output.flush();
                }

                copied = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            // Both streams are closed even when opening target failed after source had been
            // opened.
            closeQuietly(input);
            closeQuietly(output);
        }

        return copied;
    }

    /**
     * Overwriting copy between two paths, with the same result rules as copyFile.
     */
    static boolean copyFileByPath(String sourcePath, String targetPath) {
        return copyFile(new File(sourcePath), new File(targetPath), false);
    }

    /**
     * Deletes the direct children and, through deletePath, every subdirectory tree, but leaves the
     * directory itself. Returns false if the path is not an existing directory or listFiles()
     * returns null, for example on an I/O error. Otherwise it returns true, because the results of
     * the individual deletes are not checked.
     */
    static boolean clearDirectory(String path) {
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children == null) {
                return false;
            } else {
                for (int index = 0; index < children.length; ++index) {
                    File child = children[index];
                    if (child.isFile()) {
                        child.delete();
                    }

                    if (child.isDirectory()) {
                        deletePath(child.getAbsolutePath());
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Streams the file through an MD5 digest and returns a 32-character lowercase hex string.
     * Returns null if the path is not an existing regular file or any exception occurs.
     */
    static String computeMd5(String path) {
        byte[] buffer = bufferPool.take(1024);
        InputStream stream = null;

        String md5;
        try {
            File file = new File(path);
            if (!file.exists() || !file.isFile()) {
                return null;
            }

            stream = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");

            int read;
            while ((read = stream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }

            // Signum 1 keeps the value non-negative. The hex string is zero-padded to 32 characters,
            // so a digest whose first byte is 0x0f still gives 32 hex characters.
            BigInteger value = new BigInteger(1, digest.digest());
            md5 = String.format("%032x", value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The buffer is taken before the try, so it goes back to the pool on every exit,
            // including the early null return. On that path stream is still null, which
            // closeQuietly accepts.
            bufferPool.put(buffer);
            closeQuietly(stream);
        }

        return md5;
    }
}
