/*
 * Encrypts text with an RSA public key supplied as hex. The hex is decoded into X.509-encoded key
 * bytes, the text is encrypted with unpadded RSA in ECB mode, and the ciphertext is returned as
 * uppercase hex.
 */
package com.sankuai.android.priest;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * rsa加密
 */
public class RsaEncryptor {

    static {
        com.meituan.android.paladin.b.a("c85e9f8888dab7ce3c21202556c22ec5");
    }

    public static String rsaEncrypt(String modulus, String content) {
        //公钥转化
        byte[] exponentBytes = HexUtils.hexToBytes(modulus);
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(exponentBytes);
        //密钥
        PublicKey key = null;
        try {
            key = KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
            //模式，填充
            Cipher cipher = Cipher.getInstance("RSA/ECB/NOPADDING");
            //加密
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The text is turned into bytes with the platform default charset.
            byte[] data = cipher.doFinal(content.getBytes());
            String hexdata = HexUtils.toHexString(data);
            return hexdata;
        } catch (Exception e) {
            // Any failure, such as a malformed key, is printed and the method returns null.
            e.printStackTrace();
        }
        return null;
    }
}
