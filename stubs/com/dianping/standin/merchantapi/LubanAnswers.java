package com.dianping.standin.merchantapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Luban configuration server's answers. luban.bin: the app sends its EC public key (k) and
 * the modules it asks for, encrypted with the AES key both sides derive by ECDH (this server's
 * own key pair stands in for the real server's; the app is pointed at it by its debug setting
 * LubanService.debugServerPublicKey); each module known in MerchantApiState.lubanModules is
 * answered with its full data, or with a version check when the app already has that version,
 * and an unknown one is marked deleted. ackluban.bin: the acks are kept in the state.
 */
class LubanAnswers {

    private static final byte[] IV = "1234567abdrqsf46".getBytes(StandardCharsets.US_ASCII);
    private static final KeyPair SERVER_KEY;

    static {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("prime256v1"));
            SERVER_KEY = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** This server's public key (X.509, base64), for LubanService.debugServerPublicKey. */
    static String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(SERVER_KEY.getPublic().getEncoded());
    }

    static void register(MerchantApiServer server) {
        server.route("/luban/luban.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                byte[] key;
                JSONObject asked;
                try {
                    key = sharedKey(call.param("k"));
                    asked = new JSONObject(new String(LoganAnswers.gunzip(cipher(Cipher.DECRYPT_MODE, key).doFinal(call.body)), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    throw new MerchantApiServer.ApiError(400, "错误", "unreadable luban request");
                }
                try {
                    JSONArray out = new JSONArray();
                    JSONArray modules = asked.optJSONArray("m");
                    for (int i = 0; modules != null && i < modules.length(); i++) {
                        out.put(answerModule(modules.getJSONObject(i), state));
                    }
                    byte[] body = new JSONObject().put("m", out).toString().getBytes(StandardCharsets.UTF_8);
                    return cipher(Cipher.ENCRYPT_MODE, key).doFinal(gzip(body));
                } catch (Exception e) {
                    throw new MerchantApiServer.ApiError(500, "错误", String.valueOf(e));
                }
            }
        });
        server.route("/luban/ackluban.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                try {
                    JSONArray acks = new JSONObject(new String(call.body, StandardCharsets.UTF_8)).getJSONArray("m");
                    for (int i = 0; i < acks.length(); i++) {
                        state.lubanAcks.add(acks.getJSONObject(i).toString());
                    }
                    return ("{\"code\":200,\"count\":" + acks.length() + "}").getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    throw new MerchantApiServer.ApiError(400, "错误", "unreadable ack");
                }
            }
        });
    }

    private static JSONObject answerModule(JSONObject asked, MerchantApiState state) throws Exception {
        String name = asked.getString("moduleName");
        JSONObject answer = new JSONObject().put("moduleName", name);
        JSONObject data = state.lubanModules.get(name);
        if (data == null) {
            return answer.put("dataVersion", "0").put("opType", 2);
        }
        String text = data.toString();
        String version = md5(text);
        answer.put("dataVersion", version).put("timeStamp", String.valueOf(state.lubanTime(name)));
        if (version.equals(asked.optString("dataVersion"))) {
            return answer.put("opType", 0);
        }
        return answer.put("opType", 1).put("d1", text);
    }

    private static byte[] sharedKey(String clientKey) throws Exception {
        PublicKey client = KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(Base64.getMimeDecoder().decode(clientKey)));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(SERVER_KEY.getPrivate());
        agreement.doPhase(client, true);
        byte[] secret = agreement.generateSecret();
        byte[] key = new byte[16];
        System.arraycopy(secret, 0, key, 0, key.length);
        return key;
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(IV));
        return c;
    }

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(data);
        }
        return bytes.toByteArray();
    }
}
