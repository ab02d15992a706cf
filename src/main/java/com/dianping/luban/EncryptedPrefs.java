/*
 * Keeps string values in a SharedPreferences store, with each value AES/CBC-encrypted and saved as
 * single-line base64, while keys are stored as given. The AES-256 key is the SHA-256 digest of a
 * passphrase, and the IV is the first block of a fixed string. Both are set once in the
 * constructor and reused by every encrypt and decrypt. Reads that cannot be decrypted fall back to
 * the caller's default, and writes that fail report false.
 */
package com.dianping.luban;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.meituan.android.cipstorage.m;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class EncryptedPrefs {
    static {
        com.meituan.android.paladin.b.a("f1678cc3e83a173c436d72739f7da72e");
    }
    //put encrypted data here


    private SharedPreferences prefs;
    private AtomicReference<Cipher> encryptCipher;
    private AtomicReference<Cipher> decryptCipher;
    private static EncryptedPrefs instance = null;

    /**
     * If any step throws, the ciphers are set to null and the error is only printed; the key and
     * IV may then be unset, so later put calls return false and getString returns its default.
     */
    public EncryptedPrefs(Context context, String prefName, String key){
        prefs = m.a(context, prefName, 2).a();
        try {
            encryptCipher = new AtomicReference<Cipher>(Cipher.getInstance("AES/CBC/PKCS5Padding"));
            decryptCipher = new AtomicReference<Cipher>(Cipher.getInstance("AES/CBC/PKCS5Padding"));
            initCiphers(key);
        } catch (Exception e) {
            e.printStackTrace();
            encryptCipher = null;
            decryptCipher = null;
        }
    }

    /**
     * Builds the single instance on the first call, using the name as the store name and, with a
     * fixed suffix, as the passphrase; later calls return that same instance whatever name they
     * pass.
     */
    public static EncryptedPrefs getInstance(Context context,String name){
        if (instance == null){
            instance = new EncryptedPrefs(context, name, name + "#$DE@#$%67efgh832");
        }
        return instance;
    }
    /**
     * Order matters: createIv reads the block size from encryptCipher, so the ciphers must be
     * assigned before this runs.
     */
    private void initCiphers(String key) throws Exception {
        iv = createIv();
        aes256_key = deriveKey(key);

        if (encryptCipher == null || decryptCipher == null) {
            throw new Exception("error.");
        }

        encryptCipher.get().init(Cipher.ENCRYPT_MODE, aes256_key, iv);
        decryptCipher.get().init(Cipher.DECRYPT_MODE, aes256_key, iv);
    }

    /*
     * Generate 16 bytes Initialization Vector
     */
    private IvParameterSpec createIv() throws Exception {
        if (encryptCipher == null) {
            throw new Exception("error.");
        } else {
            // AES has a 16-byte block, so the IV is the first 16 bytes of the string.
            byte[] iv = new byte[encryptCipher.get().getBlockSize()];
            System.arraycopy("1w2e3r4t5y6u7i8o9urfd36fg6g7j3d5g0j".getBytes(), 0, iv, 0, encryptCipher.get().getBlockSize());
            return new IvParameterSpec(iv);
        }
    }


    /*
     * Derived 32 bytes key from the text provided.
     */
    private SecretKeySpec deriveKey(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digester;
        digester = MessageDigest.getInstance("SHA-256");
        digester.reset();
        // SHA-256 always yields 32 bytes, so a passphrase of any length gives a 256-bit AES key.
        byte[] digest = digester.digest(text.getBytes("UTF-8"));
        return new SecretKeySpec(digest, "AES/CBC/PKCS5Padding");
    }

    public boolean put(String key, String value) {
        // A null value deletes the entry and still counts as success.
        if (value == null) {
            remove(key);
        } else {
            try {
                putEncrypted(toStorageKey(key), value);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public boolean contains(String key) {
        // Checks presence only; an entry that cannot be decrypted still counts.
        return prefs.contains(toStorageKey(key));
    }

    public void remove(String key) {
        prefs.edit().remove(toStorageKey(key)).apply();
    }

    public String getString(String key, String defValue) {
        // Returns defValue both when the key is missing and when the stored text fails to decode
        // or decrypt.
        if (prefs.contains(toStorageKey(key))) {
            String rawValue = prefs.getString(toStorageKey(key), "");
            try {
                return decrypt(rawValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return defValue;
    }

    private void putEncrypted(String key, String value) throws Exception {
        String val = encrypt(value);
        // apply() updates memory at once and writes to disk asynchronously.
        prefs.edit().putString(key, val).apply();
    }

    private String encrypt(String value) throws Exception {
        Cipher encryptCipher;
        // A new Cipher per call keeps calls from different threads from sharing cipher state.
        encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        encryptCipher.init(Cipher.ENCRYPT_MODE, aes256_key, iv);

        byte[] data = value.getBytes("UTF-8");
        byte[] bytes = doCipher(encryptCipher, data);
        // Example: a 5-byte value pads to one 16-byte block, which base64 encodes to 24 characters
        // with no line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private String decrypt(String data) throws Exception {
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        Cipher decryptCipher;
        decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        decryptCipher.init(Cipher.DECRYPT_MODE, aes256_key, iv);

        byte[] value = doCipher(decryptCipher, bytes);
        return new String(value, "UTF-8");
    }

    private static byte[] doCipher(Cipher cipher, byte[] data) throws Exception {
        try {
            return cipher.doFinal(data);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Set by initCiphers and shared by encrypt and decrypt; data written under one key and IV
     * reads back only under the same pair.
     */
    private SecretKeySpec aes256_key;
    private IvParameterSpec iv;

    /**
     * Every access maps keys through here, so changing the mapping changes all stored keys at once
     * and leaves entries written under the old mapping unreachable.
     */
    private String toStorageKey(String key) {
        return key;
    }
}
