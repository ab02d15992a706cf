/*
 * Runs an RC4 keystream whose state lasts across calls, XORing bytes of arrays or HeapBlocks in
 * order, so one routine both encrypts and decrypts. setKey builds the permutation, and then
 * encrypt and cryptBuffer both advance the same indices and permutation. Two peers stay in step
 * only if they process the same bytes in the same order.
 */
package com.sankuai.xm.protobase.utils;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.login.net.mempool.heap.HeapBlock;

public class Rc4Cipher implements CryptoCodec {

    /**
     * Permutation of 0..255, built by setKey and changed by every processed byte.
     */
    private int[] sbox;
    /**
     * Stream indices saved between calls, so the next call continues the keystream.
     */
    private int iPos;
    private int jPos;
    private int[] keyBytes;  // RC4算法密钥
    private int keyLength;   // RC4算法密钥长度

    static {
        PaladinResources.record("b038fa75f034a868f3074a7e75567022");
    }

    /**
     * RC4 初始化算法
     */
    public Rc4Cipher() {
        sbox = new int[256];
        keyBytes = new int[256];
        iPos = 0;
        jPos = 0;
    }

    @Override
    public Object transform(Object data) {
        return transformBuffer((HeapBlock) data);
    }

    @Override
    public void setKey(byte[] keyInfo) {
        int i;
        int j;
        int k;
        // A key of length 0 or more than 256 is ignored, and the previous state is kept.
        if (keyInfo.length < 1 || keyInfo.length > 256) {
            return;
        }
        keyLength = keyInfo.length;

        for (i = 0; i < 256; i++) {
            sbox[i] = i;
            // The key repeats to fill 256 entries; a 5-byte key puts its byte 2 at indices 2, 7,
            // 12 and so on. The mask turns a signed byte into 0..255.
            keyBytes[i] = keyInfo[i % keyLength] & 0xFF;
        }

        for (i = j = 0; i < 256; i++) {
            j = (j + sbox[i] + keyBytes[i]) % 256;
            k = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = k;
        }
    }

    /**
     * RC4 加密或解密算法
     *
     * @param byteBuffer 需要加密的字节数组
     * @return 经过RC4 计算后的字节数组
     */
    @Override
    public byte[] encrypt(byte[] byteBuffer) {
        if (byteBuffer == null) {
            return byteBuffer;
        }
        int i = iPos;
        int j = jPos;
        int k;
        for (int n = 0; n < byteBuffer.length; n++) {
            i += 1;
            i &= 0xFF;
            j = (j + sbox[i]) & 0xFF;
            k = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = k;
            // The mask wraps the sum into the table; e.g. 200 + 100 gives index 44.
            k = (sbox[i] + (sbox[j] % 256)) & 0xFF;
            // Works in place, and the same array is returned.
            byteBuffer[n] ^= sbox[k];
        }
        iPos = i;
        jPos = j;
        return byteBuffer;
    }

    /**
     * 对HeapBlock中的数据做RC4计算
     *
     * @param heapBlock 需要加密的HeapBlock
     * @return 加密后的HeapBlock
     */
    public HeapBlock cryptBuffer(HeapBlock heapBlock) {
        int i = iPos;
        int j = jPos;
        int k;
        // Absolute get and put leave the block's position and limit unchanged.
        int hLength = heapBlock.remaining();
        for (int n = 0; n < hLength; n++) {
            i += 1;
            i &= 0xFF;
            j = (j + sbox[i]) & 0xFF;
            k = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = k;
            k = (sbox[i] + (sbox[j] % 256)) & 0xFF;
            byte by = heapBlock.get(n);
            by ^= sbox[k];
            heapBlock.put(n, by);
        }
        iPos = i;
        jPos = j;
        return heapBlock;
    }

    public HeapBlock transformBuffer(HeapBlock heapBlock) {
        return cryptBuffer(heapBlock);
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    @Override
    public byte[] decrypt(byte[] x) {
        // An XOR stream is symmetric, so decrypting is the same step and continues the shared
        // keystream.
        return encrypt(x);
    }
}
