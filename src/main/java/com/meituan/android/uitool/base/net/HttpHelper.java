/*
 * Minimal HTTP client for GET and POST requests whose string responses are handed back on the main
 * thread. Each call starts a new thread that builds the URL, prefixing host when the url does not
 * start with "http", opens an HttpURLConnection with ten-second timeouts, reads the whole body and
 * posts the callback through a Handler bound to the main looper. The two methods differ mainly in
 * where parameters go: the query string for GET, a form-encoded body for POST.
 */
package com.meituan.android.uitool.base.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpHelper {

    /**
     * Built in the static block from Looper.getMainLooper(), so onResponse runs on the UI thread
     * whichever worker thread finished the request.
     */
    private static Handler mainHandler;

    /** The tool's server, put before a url that does not start with "http" (a setting: tests point it at loopback). */
    public static String host = "http://203.0.113.10:8080";

    static {
        b.a("ad3cac2f63411383c9bc97eda3f3c689");
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * An empty url returns at once without calling back. A url that does not start with "http"
     * gets the {@link #host} prefix. Failures only print a stack trace and never reach the callback.
     */
    public static void get(final String url, final Map<String, String> params, final ResponseCallback callback) {
        // A new thread per request with no pool or queue, so concurrent calls run in parallel and
        // their callbacks may arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                BufferedReader reader = null;
                final StringBuilder responseBuilder = new StringBuilder();
                try {
                    StringBuilder urlBuilder = new StringBuilder();
                    if (!url.startsWith("http")) {
                        urlBuilder.append(host);
                    }
                    urlBuilder.append(url);
                    if (params != null && params.size() > 0) {
                        urlBuilder.append("?");
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            // Keys and values are appended as they are, without URL encoding; for
                            // {a=1, b=2} the loop yields "?a=1&b=2&" before the trailing & is
                            // removed, with pairs in the map's iteration order.
                            urlBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                        }
                        //删除最后一个字符：&
                        urlBuilder.deleteCharAt(urlBuilder.length() - 1);
                    }
                    URL realUrl = new URL(urlBuilder.toString());
                    HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoOutput(false);
                    connection.setDoInput(true);
                    // Both timeouts are in milliseconds, so a connect or read taking longer than
                    // 10 s throws and ends in the catch block.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.connect();
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String line;
                    // readLine strips line breaks, so a multi-line body reaches the callback
                    // joined into one line.
                    while ((line = reader.readLine()) != null) {
                        responseBuilder.append(line);
                    }
                    // responseBuilder is final because this anonymous runnable captures it and
                    // reads it later on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(responseBuilder.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }).start();
    }

    public static void post(final String url, final Map<String, String> params, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(url)) {
                    return;
                }
                BufferedReader reader = null;
                final StringBuilder responseBuilder = new StringBuilder();
                try {
                    StringBuilder urlBuilder = new StringBuilder();
                    if (!url.startsWith("http")) {
                        urlBuilder.append(host);
                    }
                    urlBuilder.append(url);
                    URL realUrl = new URL(urlBuilder.toString());
                    HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    //以form表单形式提交参数
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.connect();
                    // connect has already run, so the body goes over the open connection; this
                    // writer uses the platform default charset, while values are first
                    // percent-encoded as UTF-8.
                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                    if (params != null && params.size() > 0) {
                        //遍历获取的参数
                        int written = 0;
                        for (String key : params.keySet()) {
                            //将参数转为key=value&形式
                            writer.write(key + "=" + URLEncoder.encode(params.get(key), "UTF-8"));
                            // The counter puts "&" only between pairs: for {a="x y", b="1"} the
                            // body is "a=x+y&b=1", with keys written unencoded and values encoded.
                            if (++written < params.size()) {
                                writer.write("&");
                            }
                        }
                    }
                    // Closing the writer closes the request body stream before getInputStream
                    // reads the reply.
                    writer.flush();
                    writer.close();
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        responseBuilder.append(line);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike in get, a null callback is checked here and the response is
                            // then discarded.
                            if (callback != null) {
                                callback.onResponse(responseBuilder.toString());
                            }
                        }
                    });
                } catch (Exception e) {
                    // On failure no callback is made.
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    public interface ResponseCallback {

        /**
         * Receives the full response text on the main thread; not called for an empty url or after
         * any exception.
         */
        void onResponse(String response);

    }

}
