package com.dianping.nvnetwork.tunnel.Encrypt;

/**
 * One packet of the secure tunnel protocol. On the wire a packet is the marker byte 0xff, then
 * version, deviceType, flag, isSecure (one byte each), the payload length (4 bytes, big-endian),
 * and the payload: a 2-byte count of plain bytes, the plain JSON ({@link #payload}: key id "b",
 * token "t", zip "z", request id "i") and the rest ({@link #array}), AES-encrypted when isSecure.
 * A lone zero byte is a heartbeat (flag 0).
 * <p>
 * To send, a caller fills flag, securePayload (JSON) and source (body); the SocketSecureManager
 * turns them into payload, array and the lengths.
 */
public class SecureProtocolData {
    public int version = 1;
    public int deviceType = 1;
    public int flag = -1;
    /** The secure type a packet carries: its flag, or the "s" of a response. */
    public int encryptFlag = -1;
    public boolean isSecure;
    public int zip;
    public String id;
    /** Plain JSON part. */
    public String payload;
    /** Secure part, after reading: decrypted by the connection when a key is known. */
    public byte[] array;
    /** To send: the JSON that goes into the secure part. */
    public String securePayload;
    /** To send: the body that follows securePayload in the secure part. */
    public byte[] source;
    public int totalLength;
    public int noSecureLength;

    @Override
    public String toString() {
        return "flag=" + flag + " secure=" + isSecure + " payload=" + payload
                + " array=" + (array == null ? 0 : array.length);
    }
}
