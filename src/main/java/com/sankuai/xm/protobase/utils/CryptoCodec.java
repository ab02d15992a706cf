package com.sankuai.xm.protobase.utils;

/**
 * A symmetric cipher of the long connection: setKey first; encrypt and decrypt work on byte
 * arrays, transform on a buffer in place. isBlocked tells the link to stop using it.
 */
public interface CryptoCodec<T> {
    void setKey(byte[] key);

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);

    T transform(T data);

    boolean isBlocked();
}
