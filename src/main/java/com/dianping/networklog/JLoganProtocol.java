package com.dianping.networklog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Java log protocol (the store the native CLogan library would be): lines written to it are
 * buffered, and each flush appends them to the open file as one encrypted block: the block's
 * length (4 bytes), a fresh IV (16 bytes) and the gzipped lines under AES/CBC/PKCS5Padding with
 * the key given at init. Nothing is on disk in plain text.
 */
class JLoganProtocol implements LoganProtocolHandler {

    private final SecureRandom random = new SecureRandom();
    private final StringBuilder buffer = new StringBuilder();
    private String dir;
    private byte[] key;
    private File file;
    private OnLoganProtocolStatus listener;

    @Override
    public synchronized void logan_init(String buildId, String cacheDir, int appid, String logan_key, int flag) {
        dir = cacheDir;
        key = logan_key.getBytes(StandardCharsets.UTF_8);
        new File(cacheDir).mkdirs();
        status("logan_init", key.length == 16 ? 0 : -1);
    }

    @Override
    public synchronized void logan_open(String fileName) {
        if (dir == null) {
            status("logan_open", -1);
            return;
        }
        File next = new File(dir, fileName);
        if (file != null && !file.equals(next)) {
            logan_flush();
        }
        file = next;
        status("logan_open", 0);
    }

    @Override
    public synchronized void logan_write(int taskId, String logstr, long time, long previousTime, String log, long openTime, boolean isAtOnce, String threadName) {
        if (file == null) {
            status("logan_write", -1);
            return;
        }
        buffer.append(logstr).append('\n');
        if (isAtOnce || buffer.length() >= Logan.bufferSize) {
            logan_flush();
        }
    }

    @Override
    public synchronized void logan_flush() {
        if (file == null || buffer.length() == 0) {
            return;
        }
        byte[] plain = buffer.toString().getBytes(StandardCharsets.UTF_8);
        buffer.setLength(0);
        if (Logan.maxLogFile > 0 && file.length() > Logan.maxLogFile) {
            // the day's file is full: the lines are dropped
            status("logan_flush", -1);
            return;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file, true))) {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(gzip(plain));
            out.writeInt(iv.length + sealed.length);
            out.write(iv);
            out.write(sealed);
            status("logan_flush", 0);
        } catch (Exception e) {
            status("logan_flush", -2);
        }
    }

    /** Names the key the files are sealed with (its SHA-256, first 8 bytes in hex), for the log server. */
    @Override
    public synchronized String logan_getUploadKey() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Nothing is printed by this store, debug or not. */
    @Override
    public void logan_setDebug(boolean debug) {
    }

    /** This store has one way of sealing, so there is no older one to fall back to. */
    @Override
    public void logan_setUseEncryptOld(int encryptUse) {
    }

    @Override
    public void setOnLoganProtocolStatus(OnLoganProtocolStatus listener) {
        this.listener = listener;
    }

    private void status(String cmd, int code) {
        if (listener != null) {
            listener.loganProtocolStatus(cmd, code);
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(data);
        }
        return bytes.toByteArray();
    }
}
