/*
 * Plays the server side of NV-TLS with plain JCA against the client's TlsSession. setUp builds the
 * token from four header bytes plus the encoded signing and server public keys. request() has the
 * client encrypt a body, then parses its tls-meta, runs ECDH with the server's private key,
 * derives ak and ck by HMAC-SHA256 and decrypts. seal() encrypts answers with the same ak and ck,
 * and keyChange() builds a meta that announces a new server key. The keys array carries ak and ck
 * from request() to seal(), so each test calls request() before decrypt.
 */
package dianping.com.nvtls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import dianping.com.nvtls.x.NVTLSException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * NV-TLS against a test-side server (RP) written apart from the client: the client encrypts a
 * request body for the server's key, reads the server's encrypted answer, and takes a new server
 * key only when the token's key signed it.
 */
@RunWith(RobolectricTestRunner.class)
public class TlsSessionTest {

    /**
     * Its public key goes into the token, and its private key signs announced server keys in
     * keyChange.
     */
    private KeyPair signing;
    /**
     * Its private key answers the client's ECDH. It is replaced once a new key is accepted, so
     * request() then derives with that key.
     */
    private KeyPair server;
    private TlsSession session;

    @Before
    public void setUp() throws Exception {
        signing = ec();
        server = ec();
        ByteArrayOutputStream token = new ByteArrayOutputStream();
        // Four leading bytes, then the two X.509-encoded public keys in this order.
        token.write(new byte[]{1, 0, 0, 0});
        token.write(signing.getPublic().getEncoded());
        token.write(server.getPublic().getEncoded());
        // The 2 passed here must come back in each request's meta, as request() asserts.
        session = TlsFactory.getTlsSession(2, token.toByteArray());
    }

    @Test
    public void aBodyIsEncryptedForTheServerAndItsAnswerDecrypted() throws Exception {
        // Filled by request() with ak at index 0 and ck at index 1.
        byte[][] keys = new byte[2][];
        byte[] body = request("{\"m\":1}", keys);
        assertEquals("{\"m\":1}", new String(body, StandardCharsets.UTF_8));

        byte[] version = {0, 0, 0, 9};
        String meta = Base64.getEncoder().encodeToString(new byte[]{0, 0, 0, 0, 9, 1});
        // The meta is the Base64 of six bytes, passed beside the sealed answer.
        byte[] answer = session.decrypt(seal(keys, version, "{\"ok\":true}".getBytes(StandardCharsets.UTF_8)), meta);
        assertEquals("{\"ok\":true}", new String(answer, StandardCharsets.UTF_8));
    }

    @Test
    public void aNewServerKeyIsTakenOnlyWithTheTokensSignature() throws Exception {
        byte[][] keys = new byte[2][];
        request("a", keys);
        KeyPair next = ec();
        byte[] version = {0, 0, 0, 3};
        byte[] plain = "b".getBytes(StandardCharsets.UTF_8);

        // signed by another key: refused
        try {
            // A pair unrelated to the token signs the new key, so decrypt must throw with
            // VERIFY_KEY_ERROR.
            session.decrypt(seal(keys, version, plain), keyChange(version, ec(), next));
            fail("a key signed by another key was taken");
        } catch (NVTLSException e) {
            assertEquals(dianping.com.nvtls.x.Const.StatusCodeEnum.VERIFY_KEY_ERROR.statusCode(), e.errorCode);
        }

        // signed by the token's key: the answer (a business error, under the old key) is read, and
        // the next request uses the new key
        assertArrayEquals(plain, session.decrypt(seal(keys, version, plain), keyChange(version, signing, next)));
        // If the client did not switch keys, the ECDH secret would not match, and GCM would reject
        // the next request's tag.
        server = next;
        byte[][] newKeys = new byte[2][];
        assertEquals("c", new String(request("c", newKeys), StandardCharsets.UTF_8));
    }

    @Test
    public void aSuccessAnswerThatAnnouncesANewKeyIsDecrypted() throws Exception {
        byte[][] keys = new byte[2][];
        request("a", keys);
        byte[] version = {0, 0, 0, 4};
        byte[] plain = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
        // Status byte 1 instead of the business error: the answer still decrypts while it
        // announces a key.
        assertArrayEquals(plain, session.decrypt(seal(keys, version, plain), keyChange(version, signing, ec(), (byte) 1)));
    }

    /** Has the client encrypt a request; the server side reads its tls-meta and decrypts it. */
    private byte[] request(String text, byte[][] keys) throws Exception {
        // openConnection does not connect, so nothing is sent to port 9. The connection only
        // carries the headers the client sets.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:9/luban").openConnection();
        conn.setRequestProperty("Content-Type", "application/json");
        byte[] sealed = session.encrypt(text.getBytes(StandardCharsets.UTF_8), conn);
        // The client moves the original Content-Type into Origin-Content-Type.
        assertEquals("application/json", conn.getRequestProperty("Origin-Content-Type"));
        ByteBuffer meta = ByteBuffer.wrap(Base64.getDecoder().decode(conn.getRequestProperty("tls-meta")));
        // Meta as read here: one skipped byte, a sequence int, an int equal to the session's 2, 12
        // skipped bytes, then the 91-byte X.509 encoding of the client's P-256 key.
        meta.get();
        int sequence = meta.getInt();
        assertEquals(2, meta.getInt());
        meta.position(meta.position() + 4 + 8);
        byte[] clientKey = new byte[91];
        meta.get(clientKey);
        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(server.getPrivate());
        ka.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(clientKey)), true);
        byte[] secret = ka.generateSecret();
        keys[0] = hmac(secret, "ak".getBytes(StandardCharsets.US_ASCII));
        keys[1] = hmac(secret, "ck".getBytes(StandardCharsets.US_ASCII));
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        // Key = first 16 bytes of HMAC(ck, sequence as 4 big-endian bytes), giving AES-128. The IV
        // is the first 12 bytes of the body, and the tag is 128 bits.
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hmac(keys[1], ByteBuffer.allocate(4).putInt(sequence).array()), 16), "AES"),
                new GCMParameterSpec(128, sealed, 0, 12));
        // ak is the additional data, so a wrong ak fails the tag check.
        c.updateAAD(keys[0]);
        // After the 12-byte IV comes the ciphertext with its tag.
        return c.doFinal(sealed, 12, sealed.length - 12);
    }

    /**
     * Mirrors the client's format for answers. The key comes from HMAC(ck, version) instead of the
     * sequence, and a random 12-byte IV is prepended.
     */
    private static byte[] seal(byte[][] keys, byte[] version, byte[] plain) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hmac(keys[1], version), 16), "AES"), new GCMParameterSpec(128, iv));
        c.updateAAD(keys[0]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv);
        out.write(c.doFinal(plain));
        return out.toByteArray();
    }

    /** A tls-meta header announcing a new server key (with a business error answer). */
    private static String keyChange(byte[] version, KeyPair signer, KeyPair next) throws Exception {
        // Uses the business-error status, so the answer is a failure that still carries the new
        // key.
        return keyChange(version, signer, next, dianping.com.nvtls.x.Const.StatusCodeEnum.RP_BUSINESS_ERROR.getCode());
    }

    /**
     * Layout: byte 1, four version bytes, a status byte, the signature length as one byte, the DER
     * ECDSA signature over the new key's encoding, then that encoding. write(int) keeps only the
     * low 8 bits of the length.
     */
    private static String keyChange(byte[] version, KeyPair signer, KeyPair next, byte code) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(signer.getPrivate());
        s.update(next.getPublic().getEncoded());
        byte[] sig = s.sign();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        out.write(version);
        out.write(code);
        out.write(sig.length);
        out.write(sig);
        out.write(next.getPublic().getEncoded());
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * HMAC-SHA256 gives 32 bytes, and the callers cut it to 16 where an AES key is needed.
     */
    private static byte[] hmac(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    /**
     * Every key in the test is on secp256r1, which the 91-byte key read in request() depends on.
     */
    private static KeyPair ec() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        return gen.generateKeyPair();
    }
}
