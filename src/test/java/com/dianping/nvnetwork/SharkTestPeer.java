package com.dianping.nvnetwork;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server side of the Shark tunnel's protocol for the tests, written apart from the client's
 * code: frames of [0xff][version][device][flag][secure][length:4][plain:2][plain json][secure part],
 * the ECDH key exchange (flags 90/91) and the AES-GCM secure part. What a peer answers is the
 * test's own.
 */
public abstract class SharkTestPeer extends Thread {

    /** A frame read from the client; {@code ping} for a one-byte heartbeat. */
    protected static final class Frame {
        public boolean ping;
        public int flag;
        public boolean secure;
        public JSONObject json;
    }

    private final String plainSecureJson;
    private final String keyB;
    private final String keyT;
    /** The AES key made by the last key exchange. */
    public volatile byte[] key;

    protected SharkTestPeer(String keyB, String keyT) {
        this.keyB = keyB;
        this.keyT = keyT;
        this.plainSecureJson = "{\"b\":\"" + keyB + "\",\"t\":\"" + keyT + "\"}";
        setDaemon(true);
    }

    /** Hands each frame read from the socket to {@link #answer} until the client closes or it says stop. */
    protected void serveFrames(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        for (Frame f = read(in); f != null; f = read(in)) {
            if (!answer(s, out, f)) {
                return;
            }
        }
    }

    /** The test's own answer to a frame; false to stop reading the connection. */
    protected abstract boolean answer(Socket s, DataOutputStream out, Frame f) throws Exception;

    /** The next frame, its secure part decrypted; null when the client closed. */
    protected Frame read(DataInputStream in) throws Exception {
        int head = in.read();
        if (head < 0) {
            return null;
        }
        Frame f = new Frame();
        if (head == 0) {
            f.ping = true;
            return f;
        }
        in.readUnsignedByte();
        in.readUnsignedByte();
        f.flag = in.readUnsignedByte();
        f.secure = in.readUnsignedByte() == 1;
        int length = in.readInt();
        byte[] plain = new byte[in.readUnsignedShort()];
        in.readFully(plain);
        byte[] rest = new byte[length - 2 - plain.length];
        in.readFully(rest);
        if (f.secure) {
            rest = crypt(Cipher.DECRYPT_MODE, rest);
        }
        int jl = ((rest[0] & 0xff) << 8) | (rest[1] & 0xff);
        f.json = new JSONObject(new String(rest, 2, jl, StandardCharsets.UTF_8));
        return f;
    }

    /** Answers a key request (90) with this peer's public key (91) and keeps the shared key. */
    protected void answerKey(DataOutputStream out, JSONObject request) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = gen.generateKeyPair();
        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(pair.getPrivate());
        ka.doPhase(KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(request.getString("k")))), true);
        key = MessageDigest.getInstance("SHA-256").digest(ka.generateSecret());
        JSONObject answer = new JSONObject().put("b", keyB).put("t", keyT).put("e", 600)
                .put("k", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        write(out, 91, "{}", part(answer.toString(), new byte[0]));
    }

    /** Writes a frame whose secure part (json and body) is encrypted with the key. */
    protected void writeSecure(DataOutputStream out, int flag, JSONObject json, byte[] body) throws Exception {
        write(out, flag, plainSecureJson, crypt(Cipher.ENCRYPT_MODE, part(json.toString(), body)));
    }

    protected static byte[] part(String json, byte[] body) {
        byte[] j = json.getBytes(StandardCharsets.UTF_8);
        byte[] p = new byte[2 + j.length + body.length];
        p[0] = (byte) (j.length >>> 8);
        p[1] = (byte) j.length;
        System.arraycopy(j, 0, p, 2, j.length);
        System.arraycopy(body, 0, p, 2 + j.length, body.length);
        return p;
    }

    private byte[] crypt(int mode, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec k = new SecretKeySpec(key, "AES");
        if (mode == Cipher.DECRYPT_MODE) {
            c.init(mode, k, new GCMParameterSpec(128, data, 0, 12));
            return c.doFinal(data, 12, data.length - 12);
        }
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        c.init(mode, k, new GCMParameterSpec(128, iv));
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(iv);
        o.write(c.doFinal(data));
        return o.toByteArray();
    }

    protected static synchronized void write(DataOutputStream out, int flag, String plainJson, byte[] rest) throws IOException {
        boolean secure = plainJson.contains("\"b\"");
        byte[] plain = plainJson.getBytes(StandardCharsets.UTF_8);
        out.write(0xff);
        out.write(1);
        out.write(1);
        out.write(flag);
        out.write(secure ? 1 : 0);
        out.writeInt(2 + plain.length + rest.length);
        out.writeShort(plain.length);
        out.write(plain);
        out.write(rest);
        out.flush();
    }
}
