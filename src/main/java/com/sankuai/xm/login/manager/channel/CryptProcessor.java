/*
 * Chooses and lazily builds the cipher for connection traffic. reset() takes the static default
 * type, creates a fresh random key and turns the processor off. Until setEnabled(true), encrypt
 * and decrypt return their input unchanged and isReady reports false. Once enabled, they delegate
 * to AES for type 1 or RC4 for any other type. Encryption and decryption use separate cipher
 * instances, each built on first use from the same key, and a later reset() discards both.
 */
package com.sankuai.xm.login.manager.channel;

import com.sankuai.xm.extendwrapper.DataReportMagicWrapper;
import com.sankuai.xm.log.utils.KeyUtils;
import com.sankuai.xm.login.ImLogger;
import com.sankuai.xm.login.net.mempool.heap.HeapBlock;
import com.sankuai.xm.protobase.utils.AesCipher;
import com.sankuai.xm.protobase.utils.CryptoCodec;
import com.sankuai.xm.protobase.utils.Rc4Cipher;

import java.util.HashMap;
import java.util.UUID;

public class CryptProcessor implements CryptoCodec<HeapBlock> {
    static {
        com.meituan.android.paladin.b.a("9cef8982694717b4c2dd30a5bf278f1a");
    }

    /**
     * Read only by reset(), so a change affects the next reset, not a processor already in use.
     */
    private static short defaultCryptType = 1;

    public static void setDefaultCryptType(short type) {
        defaultCryptType = type;
    }

    public static void reportCryptError() {
        DataReportMagicWrapper.getInstance().logEvent("conn_crypt_error", new HashMap<>());
    }

    // 当前使用的加密方式, 1 为 AES
    private volatile short cryptType = 1;
    private byte[] key = null;

    // 是否启用加解密
    private boolean enabled = false;
    // 当前加密方式是否为 AES
    private boolean useCrypt = true;

    private CryptoCodec<HeapBlock> decryptor = null;
    private CryptoCodec<HeapBlock> encryptor = null;

    @Override
    public void reset(byte[] key) {
        // The key argument is not used. A new key is generated below, after cryptType is set,
        // because generateKey picks the key's form from that type.
        this.cryptType = defaultCryptType;
        this.key = generateKey();
        useCrypt = cryptType == 1;
        enabled = false;
        // Clearing both ciphers makes the next call rebuild them with the new key and type.
        decryptor = null;
        encryptor = null;
    }

    @Override
    public byte[] decrypt(byte[] s) {
        if (enabled) {
            if (decryptor == null) {
                decryptor = createProcessor();
                decryptor.reset(key);
            }
            return decryptor.decrypt(s);
        }
        return s;
    }

    @Override
    public HeapBlock encryptMessage(HeapBlock s) {
        if (enabled) {
            if (encryptor == null) {
                encryptor = createProcessor();
                encryptor.reset(key);
            }
            return encryptor.encryptMessage(s);
        }
        return s;
    }

    @Override
    public byte[] encrypt(byte[] s) {
        if (enabled) {
            if (encryptor == null) {
                encryptor = createProcessor();
                encryptor.reset(key);
            }
            return encryptor.encrypt(s);
        }
        return s;
    }

    @Override
    public boolean isReady() {
        if (enabled) {
            if (encryptor == null) {
                encryptor = createProcessor();
                encryptor.reset(key);
            }
            // This builds the encryptor as a side effect. Under RC4 it returns false even when
            // enabled, since useCrypt is true only for type 1.
            return useCrypt && encryptor.isReady();
        }
        return false;
    }

    public boolean isActive() {
        return enabled && useCrypt;
    }

    public byte[] getKey() {
        return key;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public short getCryptType() {
        return cryptType;
    }

    private CryptoCodec<HeapBlock> createProcessor() {
        if (cryptType != 1) {
            return new Rc4Cipher();
        }
        return new AesCipher();
    }

    private byte[] generateKey() {
        ImLogger.logInfo("CryptProcessor::generateKey:" + (int) cryptType);
        // RC4 uses the random UUID text's bytes directly. AES passes those bytes through
        // KeyUtils.derive with 256.
        if (cryptType != 1) {
            return UUID.randomUUID().toString().getBytes();
        }
        return KeyUtils.derive(UUID.randomUUID().toString().getBytes(), 256);
    }
}
