/*
 * These helpers do the uploader's network and file work, and each reports failure as null or false
 * instead of throwing. request() and reportFile() both get their connection from open(), which
 * sets the timeouts, the method, output mode and content type. They stream bodies through copy()
 * and disconnect in finally whatever happens. compress() writes a single-entry zip and deletes the
 * target file when any step fails, so callers see a whole archive or none.
 */
package com.meituan.android.common.fileuploader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The uploader's network and file work: asking for a signed url, sending the file to it, zipping. */
final class Util {

    /**
     * Used for connect and read separately, so one slow call can last longer than 15 s in total.
     */
    private static final int TIMEOUT_MS = 15000;

    private Util() {
    }

    /** Posts the parameters as a form; the answer's body, or null when the server fails or is not reached. */
    static String request(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Pairs follow the map's iteration order. For example {a:"x y", b:null} becomes
            // "a=x+y&b=", since URLEncoder turns a space into '+' and a null value is sent as
            // empty. A null map throws here and comes back as null.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");
            connection = open(url, "POST", "application/x-www-form-urlencoded;charset=UTF-8");
            // Sends the exact Content-Length without buffering the body. This has to be set before
            // getOutputStream() is called.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Only 200 counts here, so a 201 or 204 answer also yields null, unlike reportFile,
            // which takes any 2xx.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            // The whole answer is held in memory before decoding.
            copy(in, read);
            in.close();
            return read.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Puts the file's bytes to the signed url; whether the server took them. */
    static boolean reportFile(String putUrl, String filePath) {
        HttpURLConnection connection = null;
        FileInputStream in = null;
        try {
            File file = new File(filePath);
            connection = open(putUrl, "PUT", "application/zip");
            // For a missing file length() is 0, and the FileInputStream below then throws, which
            // ends in false.
            connection.setFixedLengthStreamingMode(file.length());
            in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            copy(in, out);
            out.close();
            int code = connection.getResponseCode();
            // Any code from 200 to 299 is success.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Zips the file into zipPath, as one entry under its own name; whether that worked. */
    static boolean compress(String filePath, String zipPath) {
        FileInputStream in = null;
        ZipOutputStream zip = null;
        try {
            File file = new File(filePath);
            in = new FileInputStream(file);
            zip = new ZipOutputStream(new FileOutputStream(zipPath));
            zip.putNextEntry(new ZipEntry(file.getName()));
            copy(in, zip);
            zip.closeEntry();
            zip.close();
            // Clearing the reference stops finally from closing the stream a second time. If
            // close() itself throws, the catch still deletes the half-written zip.
            zip = null;
            return true;
        } catch (Exception e) {
            // Also runs when the source could not be opened, removing whatever zipPath held.
            new File(zipPath).delete();
            return false;
        } finally {
            close(in);
            close(zip);
        }
    }

    private static HttpURLConnection open(String url, String method, String contentType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod(method);
        // Set for both POST and PUT since each writes a body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        return connection;
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int read;
        // read() returns -1 at end of stream. It returns 0 only for an empty buffer, which never
        // happens with 8192 bytes, so the loop ends only at the end of input.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Null is skipped and close failures are ignored, so cleanup in finally never masks the
     * method's own result.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
