/*
 * Derives a 128-bit AES key by ECDH between a fresh P-256 client key pair and a fixed server
 * public key. It then gzips and AES/CBC-encrypts request bodies, and decrypts and gunzips
 * responses, with that key. The derived key and the client's encoded public key live in static
 * fields. They are produced together by one derivation and cleared together when the server key
 * changes, so the key a caller encrypts with always matches the public key it sends. Derivation
 * runs lazily, under the class lock, on the first getter call.
 */
package com.dianping.luban;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class EcdhAesCipher {
    static {
        com.meituan.android.paladin.b.a("40892968199003b3c3f31c8ce0e8f8fb");
    }
    // CBC 偏移向量
    private static final byte[] iv = new byte[]{
            0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x61,
            0x62, 0x64, 0x72, 0x71, 0x73, 0x66, 0x34, 0x36
    };

    //put aeskey and publickey here，but compute only once
    private static byte[] aesKey = null;
    /**
     * Written only by deriveSharedSecret, together with aesKey; null in either means no pair has
     * been derived since start or since the last server-key change.
     */
    private static String encodedPublicKey = null;
    // the Luban server's key (X.509, base64)
    private static final String SERVER_PUBLIC_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEFTs0snOt4goYTs0UieFM5tSHxhyYKhFfKalv/bgm\n" +
            "82pQ+07vh7hNfedrOoOGNBXFCjXF/gtROu+x9EgWQHlqJw==";
    /**
     * Server key currently in use; starts as SERVER_PUBLIC_KEY and is replaced by
     * useServerPublicKey.
     */
    private static String serverPublicKey = SERVER_PUBLIC_KEY;

    /**
     * Another server's key (a debug setting, for a test server; null goes back to the Luban
     * server's); the next request derives a new AES key.
     */
    static synchronized void useServerPublicKey(String base64) {
        serverPublicKey = base64 == null ? SERVER_PUBLIC_KEY : base64;
        aesKey = null;
        // Both caches must be cleared because deriveSharedSecret rewrites both; if only aesKey
        // were cleared, a getEncodedPublicKey call made first would still return the old client
        // public key.
        encodedPublicKey = null;
    }

    /**
     * Creates a new P-256 (prime256v1) key pair on each call and returns it under "ECDHPublicKey"
     * and "ECDHPrivateKey"; checked failures are rethrown unchecked.
     */
    public static Map<String,Object> generateKeyPair() {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");

            ECGenParameterSpec ecSpec = new ECGenParameterSpec("prime256v1");
            keyPairGenerator.initialize(ecSpec);

            KeyPair keyPair = keyPairGenerator.generateKeyPair();

            ECPublicKey ecPublicKey = (ECPublicKey) keyPair.getPublic();
            ECPrivateKey ecPrivateKey = (ECPrivateKey) keyPair.getPrivate();

            Map<String, Object> keyMap = new HashMap<String, Object>();
            keyMap.put("ECDHPublicKey", ecPublicKey);
            keyMap.put("ECDHPrivateKey", ecPrivateKey);

            return keyMap;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Not synchronized itself; it is called only from the two synchronized getters, which hold the
     * class lock while it writes both fields.
     */
    private static void deriveSharedSecret() throws Exception {
        // 生成公匙、私匙对
        Map<String, Object> keyMap = EcdhAesCipher.generateKeyPair();
        KeyFactory keyFactory = KeyFactory.getInstance("EC");

        byte[] ECDHPublicKeyBytes = ((ECPublicKey)keyMap.get("ECDHPublicKey")).getEncoded();
        byte[] ECDHPrivateKeyBytes = ((ECPrivateKey)keyMap.get("ECDHPrivateKey")).getEncoded();

        String publicKey_base64 = serverPublicKey;
        // The server key is base64 text of an X.509 SubjectPublicKeyInfo, which KeyFactory turns
        // back into an EC public key.
        PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey_base64, Base64.DEFAULT)));

        // The private key goes through its PKCS#8 encoding and back through the same KeyFactory.
        PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(ECDHPrivateKeyBytes));
        KeyAgreement keyAgree = KeyAgreement.getInstance("ECDH");
        keyAgree.init(privateKey);
        keyAgree.doPhase(publicKey, true);
        // ECDH combines our private key with the server's public key; the server, given our public
        // key, derives the same secret from its own private key.
        byte[] secret = keyAgree.generateSecret("AES").getEncoded();
        //AES算法密钥长度为128位
        byte[] key = new byte[16];
        // Only the first 16 agreed bytes are kept; for P-256 the secret is 32 bytes, so bytes 0 to
        // 15 become the AES-128 key.
        System.arraycopy(secret, 0, key, 0, key.length);

        aesKey = key;
        // The public key travels as a query parameter, so its base64 (the DEFAULT flag inserts
        // line breaks) is URL-encoded to escape '+', '/', '=' and newlines.
        encodedPublicKey = URLEncoder.encode(Base64.encodeToString(ECDHPublicKeyBytes, Base64.DEFAULT));
    }

    /**
     * Whichever getter runs first creates the pair, and both then return values from that same
     * pair until useServerPublicKey clears them.
     */
    public static synchronized byte[] getAesKey() throws Exception {
        if (aesKey == null) {
            deriveSharedSecret();
        }
        return aesKey;
    }

    public static synchronized String getEncodedPublicKey() throws Exception {
        if (encodedPublicKey == null) {
            deriveSharedSecret();
        }
        return encodedPublicKey;
    }

    /**
     * Encodes the string as UTF-8, gzips it, then encrypts with AES/CBC/PKCS5Padding; padding
     * always adds 1 to 16 bytes, so 40 gzipped bytes become 48 and 32 also become 48.
     */
    public static byte[] encrypt(String data, byte[] key) throws Exception {
        SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The same fixed 16-byte IV is used by decrypt; the peer must use the same bytes, or the
        // first block decrypts to the wrong bytes.
        IvParameterSpec ivspec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
        byte[] result = cipher.doFinal(EcdhAesCipher.gzip(data.getBytes("UTF-8")));
        return result;
    }

    /**
     * Exact reverse of encrypt: decrypt, gunzip, then decode UTF-8; a wrong key or IV normally
     * fails at the padding check or in gunzip rather than returning text.
     */
    public static String decrypt(byte[] result, byte[] key) throws Exception {
        SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivspec = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
        byte[] original = cipher.doFinal(result);
        return new String(gunzip(original), "UTF-8");
    }

    private static byte[] gunzip(byte[] data) throws Exception {
        GZIPInputStream gunzip = null;
        try {
            gunzip = new GZIPInputStream(new ByteArrayInputStream(data));
            // The buffer starts at twice the compressed size and grows as needed.
            ByteArrayOutputStream output = new ByteArrayOutputStream(data.length << 1);
            byte[] buf = new byte[4096];
            int len;
            // Reads until the stream reports its end; the finally block closes the stream on
            // success and on failure.
            while ((len = gunzip.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
            return output.toByteArray();
        } finally {
            if (gunzip != null) {
                gunzip.close();
            }
        }
    }

    private static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream srcArrayOutputStream =  new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(srcArrayOutputStream);
        gzipOutputStream.write(data);
        gzipOutputStream.flush();
        // close() finishes the gzip stream and writes its trailer, so the bytes are taken only
        // after it.
        gzipOutputStream.close();
        return srcArrayOutputStream.toByteArray();
    }
}
