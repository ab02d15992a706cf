package dianping.com.nvtls.x;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * NV-TLS keys. From a server public key (X.509, EC P-256, 91 bytes): a fresh client key pair, and
 * from the ECDH secret the auth key (ak = HMAC-SHA256(secret, "ak")) and the cipher key
 * (HMAC-SHA256(secret, "ck")). Each message's AES key is HMAC-SHA256(cipherKey, sequence) cut to
 * 16 bytes.
 */
public class KeyDerivation {

    public static class Result {
        public byte[] clientPubKey;
        public byte[] ak;
        public byte[] cipherKey;
    }

    public static Result derive(byte[] serverPubKey) throws Exception {
        PublicKey server = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(serverPubKey));
        KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
        gen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = gen.generateKeyPair();
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(pair.getPrivate());
        agreement.doPhase(server, true);
        byte[] secret = agreement.generateSecret();
        Result r = new Result();
        r.clientPubKey = pair.getPublic().getEncoded();
        r.ak = hmac(secret, "ak".getBytes(StandardCharsets.US_ASCII));
        r.cipherKey = hmac(secret, "ck".getBytes(StandardCharsets.US_ASCII));
        return r;
    }

    /** The AES key of one message. */
    public static byte[] derive(byte[] cipherKey, byte[] sequence) throws Exception {
        byte[] full = hmac(cipherKey, sequence);
        byte[] key = new byte[16];
        System.arraycopy(full, 0, key, 0, 16);
        return key;
    }

    static byte[] hmac(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }
}
