/*
 * Encrypts and decrypts strings with AES, using the UTF-8 key bytes for both the secret key and
 * the IV, and passes the ciphertext through StringCodec in both directions. encrypt returns null
 * when content or key is null, and decrypt returns null on any exception.
 */
package com.meituan.passport.plugins;

import android.support.annotation.RestrictTo;

import com.meituan.android.paladin.Paladin;
import com.sankuai.common.utils.StringCodec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密使用CBC模式,PKCS5Padding填充<br>
 * 这种加解密仅保证密文机密性<br>
 * 这里通过传入key进行加密<br>
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AesCipher {

    static {
        Paladin.record("485166ca8919c2da45908ab343cadfb1");
    }

    /**
     * 加密
     */

    public static String encrypt(String content, String key) {
        if (content == null || key == null) {
            return null;
        }
        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is built from the key bytes and CBC needs a 16-byte IV, so the key must be
            // exactly 16 UTF-8 bytes or init throws.
            IvParameterSpec zeroIv = new IvParameterSpec(key.getBytes("utf-8"));
            SecretKeySpec secretKey = new javax.crypto.spec.SecretKeySpec(key.getBytes("utf-8"), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, zeroIv);
            encrypted = cipher.doFinal(content.getBytes("utf-8"));

        } catch (Exception e) {
        }
        return StringCodec.encode(encrypted);
    }

    /**
     * 解密
     */

    public static String decrypt(String encrypt, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec zeroIv = new IvParameterSpec(key.getBytes("utf-8"));
            SecretKeySpec secretKey = new javax.crypto.spec.SecretKeySpec(key.getBytes("utf-8"), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, zeroIv);
            byte[] decryptedBytes = cipher.doFinal(StringCodec.decode(encrypt));
            return new String(decryptedBytes, "utf-8");
        } catch (Exception e) {
            // A null key, wrong key or corrupt ciphertext all end here as null, so callers cannot
            // tell the causes apart.
            return null;
        }
    }
}
