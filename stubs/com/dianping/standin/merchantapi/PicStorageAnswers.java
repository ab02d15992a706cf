package com.dianping.standin.merchantapi;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the picture storage server that photos are uploaded to with a client id and token
 * ({@code POST /extrastorage/new/<bucket>}, multipart with a "file" part), or with a signature and its
 * time ({@code POST /extrastorage/<bucket>}): a request without both headers is refused with an error
 * object; else the file is kept under its bucket by its MD5 and the answer's "originalLink" names it.
 * Use {@code server.answers(PicStorageAnswers.class)} to read what was stored.
 */
public class PicStorageAnswers {

    private final MerchantApiServer server;
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();

    private PicStorageAnswers(MerchantApiServer server) {
        this.server = server;
    }

    public static PicStorageAnswers register(MerchantApiServer server) {
        final PicStorageAnswers answers = new PicStorageAnswers(server);
        server.route("/extrastorage/new/*", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return answers.upload(call, "/extrastorage/new/", "client-id", "token").toString().getBytes(StandardCharsets.UTF_8);
            }
        });
        // uploads signed by the app's server: the signature and its time instead of a client id and token
        server.route("/extrastorage/*", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                return answers.upload(call, "/extrastorage/", "Authorization", "time").toString().getBytes(StandardCharsets.UTF_8);
            }
        });
        return answers;
    }

    /** The stored bytes under "bucket/md5.jpg", or null. */
    public byte[] stored(String key) {
        byte[] data = stored.get(key);
        return data == null ? null : data.clone();
    }

    private JSONObject upload(MerchantApiServer.Call call, String prefix, String idHeader, String tokenHeader) {
        String clientId = call.header(idHeader);
        String token = call.header(tokenHeader);
        if (!"POST".equals(call.method)) {
            return error(405, "method not allowed");
        }
        if (clientId == null || clientId.isEmpty() || token == null || token.isEmpty()) {
            return error(401, "missing " + idHeader + " or " + tokenHeader);
        }
        byte[] file = filePart(call);
        if (file == null) {
            return error(400, "no file part");
        }
        String bucket = call.path.substring(prefix.length());
        String key = bucket + "/" + PicassoAnswers.md5(file) + ".jpg";
        stored.put(key, file);
        try {
            return new JSONObject().put("data", new JSONObject().put("originalLink", server.baseUrl() + "/extrastorage/" + key));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes of the multipart part named "file". */
    private static byte[] filePart(MerchantApiServer.Call call) {
        String type = call.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0 || call.body == null) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(b + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) {
                return null;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            int next = indexOf(body, boundary, headEnd + 4);
            if (next < 0) {
                return null;
            }
            if (head.contains("name=\"file\"")) {
                int end = next - 2; // the CRLF before the next boundary
                byte[] part = new byte[Math.max(0, end - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, part, 0, part.length);
                return part;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
