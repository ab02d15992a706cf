/*
 * Encrypts with a built-in Base64 X.509 public key and decrypts with a Base64 PKCS#8 private key,
 * both under RSA/ECB/PKCS1Padding. Each RSAEncode or RSADecode call rebuilds its key from the
 * constant through restorePublicKey or restorePrivateKey, then runs the cipher block by block over
 * the input. Failures inside the try blocks are logged and become a null result.
 */
package com.meituan.android.common.locate.util;

import android.util.Base64;

import com.meituan.android.paladin.b;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
    static {
        b.a("39a9d5a9136dbb9036e0e8d55005d93b");
    }

    /**
     * 加密算法RSA
     */
    private static final String KEY_ALGORITHM = "RSA";

    /**
     * 加密/解密算法 / 工作模式 / 填充方式
     */
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * 公钥
     */
    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDE1WjUrP0/5FQwxUPPxFCJUlk0\n"
                    + "zGFWaYlGPBFzOaOWjX0Cr8hC18TKibFAnsBR0gPaROf0dHWAN8FwkiLmcCxt9tX9\n"
                    + "VAfe6zw8YIkmR0Wzt8EQwOxC69DrMhvjXLarCC3fdiMjjoaP04RBAjcNpr5qJmdP\n"
                    + "S85BNrH+vjeSuWPefQIDAQAB";

    /**
     * 私钥
     */
    private static final String PRIVATE_KEY = "YOUR_RSA_PRIVATE_KEY";

    /**
     * 还原公钥
     *
     * @return 还原后的公钥
     */
    public static PublicKey restorePublicKey() {
        // 通过X509编码的Key指令获得公钥对象
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(
                Base64.decode(PUBLIC_KEY.getBytes(), Base64.NO_PADDING));
        // The Base64 decode runs before this try, so malformed key text throws to the caller
        // instead of giving null. A KeyFactory failure returns null, and RSAEncode then fails at
        // cipher init and returns null as well.
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            LogUtils.d("restorePublickey exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * 还原私钥
     *
     * @return 还原后的私钥
     */
    public static PrivateKey restorePrivateKey() {
        // 通过PKCS#8编码的Key指令获得私钥对象
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
                Base64.decode(PRIVATE_KEY.getBytes(), Base64.NO_PADDING));
        // As with the public key, decode errors escape this method. A KeyFactory failure returns
        // null, and RSADecode then returns null.
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePrivate(keySpec);
        } catch (Exception e) {
            System.out.println("restorePrivateKey exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * RSA加密
     *
     * @param str 需要加密的字节数组
     * @return 加密后的字节数组
     */
    public static byte[] RSAEncode(byte[] str) {
        PublicKey publicKey = restorePublicKey();
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);// 初始化Cipher
            // 117 is 128 minus the 11 bytes of PKCS#1 v1.5 padding, so each plaintext chunk fits
            // one 128-byte ciphertext block. For 300 input bytes, 299 / 117 + 1 = 3 blocks of 117,
            // 117 and 66 bytes go into a 384-byte result. Empty input still yields one 128-byte
            // block.
            int blockSize = 117;
            int outputSize = 128;
            int noOfBlocks = (str.length - 1) / blockSize + 1;
            byte[] result = new byte[noOfBlocks * outputSize];
            int inputOffset = 0;
            int outputOffset = 0;
            for (int i = 0; i < noOfBlocks; ++i) {
                if (i < noOfBlocks - 1) {
                    // doFinal resets the cipher after each block, so the same initialized instance
                    // encrypts the next chunk.
                    int newOffset = cipher.doFinal(str, inputOffset, blockSize, result,
                            outputOffset);
                    outputOffset += newOffset;
                    inputOffset += blockSize;
                } else {
                    cipher.doFinal(str, inputOffset, str.length - inputOffset, result, outputOffset);
                }
            }
            return result;
        } catch (Exception e) {
            LogUtils.d("RSAEncode exception: " + e.getMessage());
            return null;
        }
    }

    /**
     * RSA解密
     *
     * @param bytes 需要解密的字节数组
     * @return 解密后的字符串
     */
    public static String RSADecode(byte[] bytes) {
        PrivateKey privateKey = restorePrivateKey();
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);// 初始化Cipher
            final int outputSize = 128;
            // The block count is the input length divided by 128, and the last block takes
            // whatever bytes remain.
            int noOfBlocks = bytes.length / 128;
            byte[] result = new byte[noOfBlocks * outputSize];
            int inputOffset = 0;
            int outputOffset = 0;
            for (int i = 0; i < noOfBlocks; ++i) {
                if (i < noOfBlocks - 1) {
                    int newOffset = cipher.doFinal(bytes, inputOffset, 128, result, outputOffset);
                    outputOffset += newOffset;
                    inputOffset += 128;
                } else {
                    int newOffset = cipher.doFinal(bytes, inputOffset, bytes.length - inputOffset,
                            result,
                            outputOffset);
                    // outputOffset advances by each block's real plaintext length, so the
                    // decrypted chunks sit back to back at the start of result.
                    outputOffset += newOffset;
                }
            }
            // Plaintext blocks are shorter than 128 bytes, so the buffer ends in zero bytes, and
            // trim drops those along with leading and trailing whitespace. For example, 117 and 66
            // plaintext bytes fill 183 of 256 bytes, and the other 73 are trimmed. Bytes become
            // text in the platform default charset.
            return new String(result).trim();
        } catch (Exception e) {
            System.out.println("RSADecode exception: " + e.getMessage());
            return null;
        }
    }
}
