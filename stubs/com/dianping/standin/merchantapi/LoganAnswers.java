package com.dianping.standin.merchantapi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The log upload server's answer (Logan's "logan/upload"): it opens the uploaded day file, block
 * by block (length, IV, gzipped lines under AES/CBC with the app's Logan key, named by the
 * request's keyId), keeps its lines in the state and answers with how many it read; a file it
 * cannot open is refused.
 */
class LoganAnswers {

    /** The key the app seals its log files with (LoganManager.LOGAN_KEY). */
    private static final byte[] KEY = "dpmerchant.logan".getBytes(StandardCharsets.UTF_8);

    static void register(MerchantApiServer server) {
        server.route("/logan/upload", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                if (!keyId(KEY).equals(call.header("keyId"))) {
                    throw new MerchantApiServer.ApiError(400, "错误", "unknown key");
                }
                List<String> lines;
                try {
                    lines = open(call.body);
                } catch (Exception e) {
                    throw new MerchantApiServer.ApiError(400, "错误", "unreadable log file");
                }
                state.uploadedLogLines.addAll(lines);
                return ("{\"code\":200,\"fileDate\":\"" + call.header("fileDate") + "\",\"lines\":" + lines.size() + "}")
                        .getBytes(StandardCharsets.UTF_8);
            }
        });
    }

    static List<String> open(byte[] file) throws Exception {
        List<String> lines = new ArrayList<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(file));
        while (in.available() > 0) {
            byte[] block = new byte[in.readInt()];
            in.readFully(block);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(block, 0, 16));
            byte[] text = gunzip(cipher.doFinal(block, 16, block.length - 16));
            for (String line : new String(text, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    private static String keyId(byte[] key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
