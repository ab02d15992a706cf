package dianping.com.nvtls.x;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * NV-TLS bodies: AES/GCM with a 12-byte random IV in front and the auth key (ak) as associated
 * data. encrypt takes the cipher key and the message's sequence number, decrypt the message key
 * already derived (KeyDerivation.derive(cipherKey, sequence)).
 */
public class Aes {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] encrypt(byte[] data, byte[] ak, byte[] cipherKey, int sequence) throws Exception {
        byte[] key = KeyDerivation.derive(cipherKey, ByteBuffer.allocate(4).putInt(sequence).array());
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        c.updateAAD(ak);
        byte[] sealed = c.doFinal(data);
        byte[] out = new byte[12 + sealed.length];
        System.arraycopy(iv, 0, out, 0, 12);
        System.arraycopy(sealed, 0, out, 12, sealed.length);
        return out;
    }

    public static byte[] decrypt(byte[] data, byte[] ak, byte[] key) throws Exception {
        if (data == null || data.length < 12 + 16) {
            throw new IllegalArgumentException("short data");
        }
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
        c.updateAAD(ak);
        return c.doFinal(data, 12, data.length - 12);
    }
}
