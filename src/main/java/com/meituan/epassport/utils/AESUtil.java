/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as uppercase hex. encrypt and decrypt both derive the key from the given password through
 * deriveKey and build the same zero-filled IV, so a value round-trips only when both calls use the
 * same password. installSeed separately produces a per-install random seed kept in private
 * preferences.
 */
package com.meituan.epassport.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密解密工具类
 */
public class AESUtil {

    static {
        com.meituan.android.paladin.b.a("95ee7b08b74cb5307f1f3532b942cebf");
    }

    public static java.lang.String appName = "Epassport";

    public static java.lang.String logTag = "AESUtil";

    /**
     * The seed of the saved-password key: random, made once per install and kept in the app's
     * preferences. install sets it.
     */
    public static java.lang.String key;

    /**
     * Reads "seed" from the private "epassport_aes_seed" preferences. When it is absent or empty,
     * the method creates 16 random bytes, which bytesToHex turns into 32 hex characters, stores
     * them with apply (an asynchronous write) and returns them, so later calls return the same
     * value. It does not assign the key field.
     */
    public static java.lang.String installSeed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("epassport_aes_seed", Context.MODE_PRIVATE);
        java.lang.String seed = preferences.getString("seed", null);
        if (TextUtils.isEmpty(seed)) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            seed = bytesToHex(bytes);
            preferences.edit().putString("seed", seed).apply();
        }
        return seed;
    }


    /**
     * 加密，结果为十六进制字符串
     */
    public static java.lang.String encrypt(java.lang.String password, java.lang.String  content) {
        // Empty or null content returns an empty string without touching the cipher. A cipher
        // failure is caught and yields null instead.
        if(TextUtils.isEmpty(content)){
            return "";
        }
        // deriveKey runs outside the try, so a null password throws instead of returning null.
        byte[] key = deriveKey(password, 32).getEncoded();
        try {
            return bytesToHex(encryptBytes(key, content.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密，输入为十六进制字符串
     */
    public static java.lang.String decrypt(java.lang.String password, java.lang.String content) {
        if(TextUtils.isEmpty(content)){
            return "";
        }

        byte[] key = deriveKey(password, 32).getEncoded();
        try {
            byte[] result = decryptBytes(key, hexToBytes(content));
            return new java.lang.String(result);

        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static SecretKey deriveKey(java.lang.String seed, int length) {
        // The key bytes are the seed's default-charset bytes passed through ByteUtils.fitLength
        // with the requested length.
        byte[] bKey = ByteUtils.fitLength(seed.getBytes(), length);
        return new SecretKeySpec(bKey, "AES");
    }

    private static byte[] encryptBytes(byte[] bKey, byte[] bData)
            throws Exception {
        SecretKey key = new SecretKeySpec(bKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encrypted = cipher.doFinal(bData);

        return encrypted;
    }

    private static byte[] decryptBytes(byte[] bKey, byte[] bEncrypted)
            throws Exception {
        SecretKey key = new SecretKeySpec(bKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] decrypted = cipher.doFinal(bEncrypted);

        return decrypted;
    }

    private static byte[] hexToBytes(java.lang.String input)
            throws java.lang.NumberFormatException {
        // Each pair of characters becomes one byte, so an odd trailing character is ignored. For
        // example, "FF" parses to 255 and byteValue gives -1. A non-hex pair throws
        // NumberFormatException, which decrypt catches and turns into null.
        int len = input.length() / 2;
        byte result[] = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = java.lang.Integer.valueOf(input.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    private static java.lang.String bytesToHex(byte data[]) {
        if (data == null)
            return "";

        StringBuffer buffer = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            appendHexByte(buffer, data[i]);
        }
        return buffer.toString();
    }


    private static void appendHexByte(StringBuffer buffer, byte b) {
        // The masks keep both indexes in 0..15 even for negative bytes. For -1 (0xFF), b >> 4
        // sign-extends to -1 and & 0x0F gives 15, so "FF" is appended.
        buffer.append("0123456789ABCDEF".charAt((b >> 4) & 0x0F))
                .append("0123456789ABCDEF".charAt(b & 0x0F));
    }

}
