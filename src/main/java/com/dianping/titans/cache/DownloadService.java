/*
 * Opens a plain connection to the url and fails with an IOException for any status of 400 or more.
 * Otherwise it copies the body in 8192-byte chunks to each stream in argument order. The streams
 * stay open, and the connection is always disconnected.
 */
package com.dianping.titans.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a resource, writing what arrives to each of the given streams as it comes.
 */
public class DownloadService {

    public static void execWithUrlConnection(String url, OutputStream... outs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                for (OutputStream out : outs) {
                    out.write(buffer, 0, n);
                }
            }
            in.close();
        } finally {
            connection.disconnect();
        }
    }
}
