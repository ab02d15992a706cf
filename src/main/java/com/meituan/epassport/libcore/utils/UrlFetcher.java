/*
 * Downloads a page on a new background thread per call and reports the body to a Handler.
 * FetchThread opens an HTTPS GET and, only on status 200, reads the body and sends one Message.
 * That Message's what is the caller's code, and its data bundle holds the text under "result". The
 * Handler then processes it on its own looper thread. Any other status or any exception sends
 * nothing, so the caller gets no reply.
 */
package com.meituan.epassport.libcore.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class UrlFetcher {

    static {
        com.meituan.android.paladin.b.a("9d1d43591908e21effb9395e9098e734");
    }

    /**
     * 异步下载网页内容
     * @param handler 要回调的 handler
     * @param url 要下载的url链接
     * @param msgWhat 回调消息的 what 参数
     */
    public static void fetch(Handler handler, String url, int msgWhat) {
        new FetchThread(handler, url, msgWhat).start();
    }

    static class FetchThread extends Thread {
        private Handler handler;
        private String url;
        private int msgWhat;

        public FetchThread(Handler handler, String url, int msgWhat) {
            this.handler = handler;
            this.url = url;
            this.msgWhat = msgWhat;
        }

        @Override
        public void run() {
            String result;
            HttpsURLConnection urlConn = null;
            try {
                URL url = new URL(this.url);
                // Only https URLs pass this cast; a plain http URL yields another connection type,
                // the cast throws, and the catch below swallows the exception, so no message is
                // sent.
                urlConn = (HttpsURLConnection) url.openConnection();
                urlConn.setAllowUserInteraction(false);
                urlConn.setInstanceFollowRedirects(true);
                urlConn.setRequestMethod("GET");
                urlConn.connect();

                int apiState = urlConn.getResponseCode();
                if(apiState == HttpsURLConnection.HTTP_OK) {
                    InputStream in = urlConn.getInputStream();
                    // Reads as UTF-8 with an 8-char buffer. Every line gets a trailing newline, so
                    // "a\r\nb" comes back as "a\nb\n".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8);
                    StringBuilder strBuilder = new StringBuilder();
                    String line = null;
                    try {
                        while ((line = reader.readLine()) != null) {
                            strBuilder.append(line).append("\n");
                        }
                    } finally {
                        in.close();
                    }
                    result = strBuilder.toString();
                    Message msg = Message.obtain();
                    msg.what = msgWhat;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // just eat
            } finally {
                // Disconnect runs on every path, including the non-200 and exception cases.
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
        }
    }
}
