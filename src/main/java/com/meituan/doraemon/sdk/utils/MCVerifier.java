/*
 * Checks that an unpacked bundle directory matches its signature manifest. verify reads
 * META-INF/CERT.json under the bundle path as a JSON map from relative file path to a Base64
 * string. For each entry it requires the file to exist, RSA-decrypts the decoded value with the
 * embedded public key, and requires the decrypted text to contain the file's SHA-1 digest.
 * readObject and readString do the file reading and Gson parsing, and a missing file, empty
 * manifest, failed check or exception all yield false.
 */
package com.meituan.doraemon.sdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.mrn.monitor.MRNLogan;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.utils.DigestUtils;
import com.dianping.util.Base642;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;

public final class MCVerifier {
    private static final String CERT_JSON = "CERT.json";
    private static final String META_INF = "META-INF";
    private static final String RSA = "RSA";
    /**
     * This is a Base64-encoded X.509 public key, decoded in decryptByPublicKey.
     */
    private static final String RSA_PUBLIC_KEY = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEA56BpHxJVJKFtEdyZl/9c+t+7rhmPIe8fAxNwjfIBbbr0fMMYBXu40d/fLlV7vi29owthFKJtrzfZ+R5ogEX1r3GWVKK/MDppjwxq7N4YnOU14/3RfUjcy9o5ar7du4WlLxYCWk4Gd4i7eNs22tl6pCTCpUqTkreJ2jZudjr5lpPmr91KO2T7ev4fumI5uEqNsiTstqc5KarG06JCP4eBCxcestBXIXiBnbsk0GaDdbVvcPTOz9blRV2KwVjBedwRor7ofGWbbiJsBbjpQgjWkB96JIf4g1RPwcDt+rvuH7jLeWUFlPoO0QVLvNcfF8sq1uezFDja7fLhjaA8DQJGqC7rvbxn8KFhK4EE35vFTPG5w3p5siLOpTzOVO7eZsaUVZnVD5ubicG9LCaiZMsVv0uTjWw0NLYo9M10guibdFPKZmiOmudhzF6Rdj34RaxiYD+I3J6o+AuScQAveorCIwuGQLDLrOTr2V2w/ZedmWh+Xbg7m0LNnms3vcv2zH6YliHF7jnFW27H52/MBXoOMZ6bKRzO8DJYAJtfhhTMCWwxQ0K5fzsY4ft7Kndpkns9HYEx4dxO/cnZdk5eIcnn5dWKD5+/jtTjEifx+RpsQiSts1BbZapZ4qm6zJbndQs7dAF2mF6kV1pP9XyhZoBnuFXfWtR5azb8xoOs3QsVrm8CAwEAAQ==";

    static {
        b.a("ed4d4c14c8f0caac8ef4f696ae0bd047");
    }

    private static final Charset CHARSET = Charset.forName("UTF-8");

    public static boolean verify(String bundlePath) {
        try {
            if (TextUtils.isEmpty(bundlePath)) {
                return false;
            }
            // A trailing separator lets the manifest and entry paths be built by plain
            // concatenation, so "/data/b" gives "/data/b/META-INF/CERT.json".
            if (!bundlePath.endsWith(File.separator)) {
                bundlePath = bundlePath + File.separator;
            }
            Map<String, String> map = getSign(bundlePath + META_INF + File.separator + CERT_JSON);
            // An empty manifest file makes Gson return null, and an empty JSON object gives an
            // empty map; both count as failure.
            if (map != null && !map.isEmpty()) {
                for (String file : map.keySet()) {
                    File f = new File(bundlePath + file);
                    if (!f.exists()) {
                        return false;
                    }
                    // Gson fills the raw Map with whatever value types the JSON holds, so a
                    // non-string value makes the String cast for this call throw, and the catch
                    // turns that into false.
                    if (!decrypt(f, map.get(file))) {
                        return false;
                    }
                }
                // This is reached only after every listed file has passed.
                return true;
            }
            return false;
        } catch (Exception e) {
            MRNLogan.e("MCVerifier", e, "");
            return false;
        }
    }

    private static Map<String, String> getSign(String path) throws Exception {
        return readObject(path, Map.class);
    }

    private static boolean decrypt(File file, String decrypt) throws Exception {
        if (file == null) {
            return false;
        }
        if (TextUtils.isEmpty(decrypt)) {
            return false;
        }
        String sha1 = DigestUtils.getFileSHA1(file);
        String decryptStr = decryptByPublicKey(Base642.decode(decrypt), RSA_PUBLIC_KEY);
        // The signature is accepted when the decrypted text contains the file's digest string
        // anywhere.
        return !TextUtils.isEmpty(decryptStr) && decryptStr.contains(sha1);
    }

    private static String decryptByPublicKey(byte[] data, String key) throws Exception {
        // 对公钥解密
        // 取得公钥
        byte[] bytes = Base642.decode(key);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(bytes);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA);
        RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
        // 对数据解密
        Cipher cipher = Cipher.getInstance(RSA);
        // Decrypting with the public key recovers data that was encrypted with the matching
        // private key.
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        return new String(cipher.doFinal(data), CHARSET);
    }

    /**
     * Parses the whole file as one JSON value of clazz; a missing file makes FileReader throw
     * FileNotFoundException, and empty content makes Gson return null.
     */
    public static <T> T readObject(String path, Class<T> clazz) throws Exception {
        String jsonFile = readString(path);
        Gson gson = new Gson();
        return gson.fromJson(jsonFile, clazz);
    }

    private static String readString(String path) throws Exception {
        FileReader fileReader = new FileReader(path);
        BufferedReader bufferedReader = new BufferedReader(fileReader);
        try {
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            // Lines are joined with no separator, which keeps JSON valid because raw line breaks
            // in JSON are only whitespace.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        } finally {
            // Closing the BufferedReader also closes the FileReader it wraps.
            bufferedReader.close();
        }
    }
}
