/*
 * Fetches a URL's body over HTTP GET into a String, returning null instead of throwing on bad
 * input or any I/O failure.
 */
package com.dianping.jsfilecache.utils;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpJsDownloader {

    static {
        b.a("cb97e728dd207293633f5090c9f51e16");
    }

    public static String fetchContent(String url) {
        // A null or empty URL yields null without opening a connection.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return downloadContent(url);
    }

    private static String downloadContent(String urlStr) {
        HttpURLConnection conn = null;
        InputStream input = null;
        ByteArrayOutputStream outputStream = null;
        String result = null;
        // Reused 4 KB buffer; each read copies up to that many bytes into the growing output
        // stream.
        byte[] data = new byte[4 * 1024];

        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.connect();
            input = conn.getInputStream();
            outputStream = new ByteArrayOutputStream();
            int count = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = input.read(data)) > 0) {
                outputStream.write(data, 0, count);
            }
            // Bytes are decoded with the platform default charset; an error status that makes
            // getInputStream throw, such as 404, skips this and leaves result null.
            result = outputStream.toString();
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException ex) {
            }
        }
        return result;
    }
}
