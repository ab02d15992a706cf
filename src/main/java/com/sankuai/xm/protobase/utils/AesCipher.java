/*
 * Encrypts and decrypts byte arrays with AES in CTR mode, leaving the first 24 bytes as a plain
 * header, and decrypts the rest of a HeapBlock in place. setKey must be called before encrypt or
 * decrypt, and it also clears the failure count. Each throwing decrypt raises that count and each
 * successful one resets it, so isBlocked turns true after three failures with no success between
 * them.
 */
package com.sankuai.xm.protobase.utils;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.login.ImLogger;
import com.sankuai.xm.login.net.mempool.heap.HeapBlock;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher implements CryptoCodec<HeapBlock> {
    private byte[] key;
    /**
     * Guarded by this object's monitor; the key field is not.
     */
    private int failures;

    static {
        PaladinResources.record("074f75540c4cc15150b1ff5c7ae71437");
    }

    @Override
    public void setKey(byte[] x) {
        key = x;
        synchronized (this) {
            failures = 0;
        }
    }

    @Override
    public boolean isBlocked() {
        synchronized (this) {
            return (failures >= 3);
        }
    }

    @Override
    public byte[] encrypt(byte[] x) {
        // Inputs shorter than the header come back as the same array, not a copy.
        if (x == null || x.length < 24) {
            return x;
        }
        try {
            byte[] encData = new byte[x.length];
            SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
            Cipher aesCipher = Cipher.getInstance("AES/CTR/NoPadding");
            // Decrypt builds the same key and IV, which is what lets it undo this output.
            IvParameterSpec ivPs = new IvParameterSpec(new byte[aesCipher.getBlockSize()]);
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, ivPs);
            // CTR needs no padding, so the output is exactly x.length - 24 bytes; e.g. a 40-byte
            // input yields 16 bytes placed at offsets 24 to 39.
            byte[] encPartData = aesCipher.doFinal(x, 24, x.length - 24);
            System.arraycopy(x, 0, encData, 0, 24);    // 复制明文24字节头信息到cipher
            System.arraycopy(encPartData, 0, encData, 24, encPartData.length);
            return encData;
        } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            ImLogger.logError("AES::encrypt, err= " + (e == null ? "" : e.toString()));
        } catch (Exception e) {
            ImLogger.logError("AES::encrypt, err= " + (e == null ? "" : e.toString()));
        }
        // Here a failure returns null and leaves the failure count untouched, unlike decrypt.
        return null;
    }

    @Override
    public byte[] decrypt(byte[] x) {
        if (x == null || x.length < 24) {
            return x;
        }
        Exception err;
        try {
            byte[] encData = new byte[x.length];
            SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
            Cipher aesCipher = Cipher.getInstance("AES/CTR/NoPadding");
            IvParameterSpec ivPs = new IvParameterSpec(new byte[aesCipher.getBlockSize()]);
            aesCipher.init(Cipher.DECRYPT_MODE, aesKey, ivPs);
            byte[] decPartData = aesCipher.doFinal(x, 24, x.length - 24);
            System.arraycopy(x, 0, encData, 0, 24);    // 复制明文24字节头信息到cipher
            System.arraycopy(decPartData, 0, encData, 24, decPartData.length);
            synchronized (this) {
                failures = 0;
            }
            return encData;
        } catch (NoSuchAlgorithmException e) {
            err = e;
        } catch (InvalidKeyException e) {
            err = e;
        } catch (InvalidAlgorithmParameterException e) {
            err = e;
        } catch (NoSuchPaddingException e) {
            err = e;
        } catch (BadPaddingException e) {
            err = e;
        } catch (IllegalBlockSizeException e) {
            err = e;
        } catch (Exception e) {
            err = e;
        }
        synchronized (this) {
            failures++;
        }
        ImLogger.logError("encrypt, err= " + (err == null ? "" : err.toString()));
        // On failure the input comes back unchanged, so only isBlocked tells the caller that
        // something went wrong.
        return x;
    }

    @Override
    public HeapBlock transform(HeapBlock buffer) {
        if (buffer == null || buffer.remaining() < 24) {
            return buffer;
        }
        // The length is read before get, because get advances the position to the limit.
        int length = buffer.remaining();
        byte[] byteBuffer = new byte[length];
        buffer.get(byteBuffer);

        // Rewinding to 0 means the result is written from index 0 even if the original position
        // was later; flip then exposes bytes 0 to length.
        buffer.position(0);
        buffer.limit(byteBuffer.length);
        byte[] x = decrypt(byteBuffer);
        // Both decrypt outcomes keep the input length, so put fills exactly up to the limit set
        // above.
        if (x != null && x.length > 0) {
            buffer.put(x, 0, x.length);
            buffer.flip();
        }
        return buffer;
    }
}
