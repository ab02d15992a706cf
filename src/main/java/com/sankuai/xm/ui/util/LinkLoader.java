/*
 * Fetches a page over HTTP on a new thread per load, takes the first title element's text from
 * roughly the first 64 KB, and posts the result to the main thread. Each load bumps loadId, and a
 * posted result whose id no longer matches is dropped. onPrepare runs at once on the caller's
 * thread; onReceivedTitle or onReceivedError follows for the latest load.
 */
package com.sankuai.xm.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a link's page and hands its title to the listener, on the main thread. A newer load
 * replaces the one still running: only the last load's answer reaches the listener.
 */
public class LinkLoader {
    /**
     * DOTALL lets the title span lines and the lazy group stops at the first closing tag, e.g.
     * "<TITLE lang=en>\n Home \n</TITLE>" gives "\n Home \n", trimmed to "Home".
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final int MAX_BYTES = 64 * 1024;

    public interface LinkLoadListener {
        void onPrepare();

        void onReceivedTitle(String title);

        void onReceivedError();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int loadId;

    public LinkLoader(Context context) {
    }

    public void load(final String url, final LinkLoadListener listener) {
        final int id = ++loadId;
        listener.onPrepare();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String title = fetchTitle(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != loadId) {
                            return;
                        }
                        // A page without a title, or with a blank one, counts as an error.
                        if (title == null || title.isEmpty()) {
                            listener.onReceivedError();
                        } else {
                            listener.onReceivedTitle(title);
                        }
                    }
                });
            }
        }, "LinkLoader").start();
    }

    private static String fetchTitle(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Only 2xx passes, e.g. 404 / 100 is 4, so the load reports an error.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The cap is checked before each read, so the buffer can exceed 64 KB by at most one
            // 4096-byte chunk.
            while (out.size() < MAX_BYTES && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            Matcher m = TITLE.matcher(out.toString("UTF-8"));
            // fromHtml turns entities such as &amp; into characters.
            return m.find() ? android.text.Html.fromHtml(m.group(1).trim()).toString() : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
