/*
 * Frames packets for the tunnel's secure protocol and parses them back. write builds a whole frame
 * in memory, with the lengths recomputed from the bytes actually given, then writes it in one
 * call; a heartbeat is the single byte 0. read takes one byte to tell a heartbeat from a framed
 * packet, checks both lengths before allocating, and takes the zip setting from the "z" field of
 * the plain JSON. Subclasses decide whether and where both methods log.
 */
package com.dianping.nvnetwork.tunnel.protocol;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

//---------------------------------------
//secure protocol
//[0xff][version][deviceType][flag][isSecure][length:4][plainLength:2][plain json][secure part]
//a lone 0x00 is a heartbeat (ping / pong)
//---------------------------------------
public abstract class SecureProtocol {

    /**
     * First byte of every non-heartbeat frame; read gives up on any other first byte except 0.
     */
    public static final int MARKER = 0xff;
    /** 5 MiB, the largest payload a packet may carry. */
    public static final int MAX_LENGTH = 5 * 1024 * 1024;

    /**
     * These wire codes travel in the flag byte of a frame; the range checks below go by the
     * numbers, not by declaration order.
     */
    public enum DataPacketType {
        HEARTBEAT(0),
        REGISTER(1),
        DISTRIBUTION_REQUEST(80),
        HTTP_REQUEST(101),
        CREATE_KEY_REQUEST(90),
        CREATE_KEY_RESPONSE(91),
        KEY_SOONEXPIRE_RESPONSE(92),
        CHANGE_KEY_RESPONSE(93),
        KEY_EXPIRED_RESPONSE(94),
        TID_NOEXIST_RESPONSE(95),
        KEY_NOEXIST_RESPONSE(96),
        KEY_TIMEOUT_RESPONSE(97);

        private final int type;

        DataPacketType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /** The key packets the server sends, which the SocketSecureManager handles. */
        public static boolean isSecureProtocol(int flag) {
            // Covers codes 91 through 97, so CREATE_KEY_REQUEST (90) is outside while every listed
            // response from CREATE_KEY_RESPONSE up is inside.
            return flag >= CREATE_KEY_RESPONSE.type && flag <= KEY_TIMEOUT_RESPONSE.type;
        }

        /** The key errors a response may carry in "s": the key is soon gone or gone. */
        public static boolean isSecureException(int flag) {
            // True for 92 and for 94 to 97; CREATE_KEY_RESPONSE (91) and CHANGE_KEY_RESPONSE (93)
            // fall outside.
            return flag == KEY_SOONEXPIRE_RESPONSE.type || (flag >= KEY_EXPIRED_RESPONSE.type && flag <= KEY_TIMEOUT_RESPONSE.type);
        }
    }

    /**
     * Synchronized on the protocol object, so concurrent callers on one instance write their
     * frames one after another.
     */
    public synchronized void write(OutputStream ops, int flag, String payload, byte[] bytes, boolean isSecure,
                                   int totalLength, int noSecureLength) throws IOException {
        if (flag == DataPacketType.HEARTBEAT.getType()) {
            ops.write(0);
            ops.flush();
            if (loggable()) {
                log("> ping");
            }
            return;
        }
        byte[] plain = payload == null ? new byte[0] : payload.getBytes(StandardCharsets.UTF_8);
        int secureLength = bytes == null ? 0 : bytes.length;
        // The lengths are those of the bytes written, whatever the caller counted.
        noSecureLength = plain.length;
        // Two bytes for the plain-length field plus both parts: a 2-byte payload "{}" with 10
        // secure bytes gives 14, and a 23-byte frame once the 9 header bytes are added.
        totalLength = 2 + noSecureLength + secureLength;
        byte[] frame = new byte[9 + totalLength];
        int i = 0;
        frame[i++] = (byte) MARKER;
        // Version and device type are always written as 1.
        frame[i++] = 1;
        frame[i++] = 1;
        frame[i++] = (byte) flag;
        frame[i++] = (byte) (isSecure ? 1 : 0);
        // Big-endian 4-byte length, then the plain length in 2 bytes; only its low 16 bits are
        // written, so the plain part must stay under 65536 bytes.
        frame[i++] = (byte) (totalLength >>> 24);
        frame[i++] = (byte) (totalLength >>> 16);
        frame[i++] = (byte) (totalLength >>> 8);
        frame[i++] = (byte) totalLength;
        frame[i++] = (byte) (noSecureLength >>> 8);
        frame[i++] = (byte) noSecureLength;
        System.arraycopy(plain, 0, frame, i, plain.length);
        i += plain.length;
        if (secureLength > 0) {
            System.arraycopy(bytes, 0, frame, i, secureLength);
        }
        ops.write(frame);
        ops.flush();
        if (loggable()) {
            log(">" + flag + " " + payload + " " + secureLength + " bytes");
        }
    }

    /**
     * The next packet, or flag -1 at the end of the stream or on a broken frame.
     */
    public SecureProtocolData read(InputStream ips) throws IOException {
        SecureProtocolData data = new SecureProtocolData();
        // One byte decides the case: end of stream, heartbeat 0, or the marker; anything else is
        // logged and returned without reading further.
        int head = ips.read();
        if (head == -1) {
            return data;
        }
        if (head == 0) {
            data.flag = 0;
            return data;
        }
        if (head != MARKER) {
            if (loggable()) {
                log("<bad marker " + head);
            }
            return data;
        }
        DataInputStream in = new DataInputStream(ips);
        try {
            data.version = in.readUnsignedByte();
            data.deviceType = in.readUnsignedByte();
            int flag = in.readUnsignedByte();
            data.isSecure = in.readUnsignedByte() == 1;
            int length = in.readInt();
            // Checked before any allocation, so a corrupt length cannot make read allocate more
            // than MAX_LENGTH; the minimum 2 is the plain-length field itself.
            if (length < 2 || length > MAX_LENGTH) {
                throw new IOException("bad packet length " + length);
            }
            int plainLength = in.readUnsignedShort();
            // The plain part must fit inside the frame: a length of 14 allows at most 12 plain
            // bytes.
            if (plainLength > length - 2) {
                throw new IOException("bad plain length " + plainLength);
            }
            byte[] plain = new byte[plainLength];
            in.readFully(plain);
            // Whatever follows the plain part is the secure part; length 14 with plain length 2
            // leaves 10 bytes.
            byte[] rest = new byte[length - 2 - plainLength];
            in.readFully(rest);
            data.noSecureLength = plainLength;
            data.totalLength = length;
            if (plainLength > 0) {
                data.payload = new String(plain, StandardCharsets.UTF_8);
                try {
                    // Only a plain part that parses as a JSON object sets zip; a missing "z" gives
                    // 0.
                    data.zip = new org.json.JSONObject(data.payload).optInt("z", 0);
                } catch (org.json.JSONException e) {
                    // not JSON: no zip
                }
            }
            // An empty secure part is stored as null rather than as an empty array.
            data.array = rest.length > 0 ? rest : null;
            data.flag = flag;
        } catch (EOFException e) {
            data.flag = -1;
        }
        if (loggable()) {
            log("<" + data);
        }
        return data;
    }

    public abstract boolean loggable();

    public abstract void log(String str);
}
