/*
 * Builds a multipart/form-data POST by hand and sends it through the network library's connection
 * factory. Each public post turns its input into bytes with a MIME type: a bitmap becomes JPEG at
 * quality 90, and a file is read whole and labelled video/mp4. The private post then writes each
 * field part, the file part and the closing boundary, and reads back only the response code.
 */
package com.meituan.android.yoda.util;

import android.graphics.Bitmap;

import com.dianping.nvnetwork.NvURLConnectionFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads what the face page captured (a frame as JPEG, a recording) to the upload url as a
 * multipart form: the signed fields, then the file under "file". True when the server took it (2xx).
 */
public final class FaceDetUtils {

    private FaceDetUtils() {
    }

    public static boolean post(String url, Map<String, String> headers, Map<String, String> fields, String fileName, Bitmap bitmap)
            throws IOException {
        // No picture means nothing is sent, and the result is false, the same as a refused upload.
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return post(url, headers, fields, fileName, "image/jpeg", jpeg.toByteArray());
    }

    public static boolean post(String url, Map<String, String> headers, Map<String, String> fields, String fileName, File file)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole file is held in memory before sending, and try-with-resources closes the
        // stream even when a read throws.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return post(url, headers, fields, fileName, "video/mp4", bytes.toByteArray());
    }

    private static boolean post(String url, Map<String, String> headers, Map<String, String> fields, String fileName,
            String mimeType, byte[] content) throws IOException {
        // A null or empty url returns false before any connection is opened.
        if (url == null || url.isEmpty()) {
            return false;
        }
        // A random boundary makes it unlikely that the content bytes contain the delimiter by
        // chance. Dashes are stripped from the UUID.
        String boundary = "----yoda" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection connection = (HttpURLConnection) NvURLConnectionFactory.openConnection(url);
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Caller headers are set after Content-Type, so a header with the same name
                    // replaces it.
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The stream is closed before the response code is read, so the body is complete when
            // the server answers.
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                if (fields != null) {
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                                + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
                    }
                }
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                        + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(content);
                // The closing boundary ends with two extra dashes, which marks the end of the
                // form.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } finally {
            // Runs even when writing or reading throws, and the IOException still reaches the
            // caller.
            connection.disconnect();
        }
    }
}
