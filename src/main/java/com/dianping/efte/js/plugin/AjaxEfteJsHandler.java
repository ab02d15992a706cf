/*
 * exec reads the url, method and data on the calling thread, builds the form text and hands the
 * request to execute. The runnable sends the request, reads the reply body and passes the status
 * and text to answer. answer turns them into the JSON the page receives through jsCallback. Status
 * 0 with errMsg marks a request that got no HTTP status.
 */
package com.dianping.efte.js.plugin;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.efte.js.EfteJsHandler;
import com.dianping.efte.util.EfteLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

/**
 * The page's "ajax" call: an HTTP request ({url, method: GET or POST, data: form values}) sent
 * from the app; the page gets the answer's status and text.
 */
public class AjaxEfteJsHandler extends EfteJsHandler {

    public AjaxEfteJsHandler(Context context) {
        super(context);
    }

    /** The address the request goes to for the page's url. */
    public String processUrl(String oriUrl) {
        // Returns the url unchanged; a subclass may override this to rewrite the address.
        return oriUrl;
    }

    @Override
    public void exec() {
        final String url = processUrl(getStringArgByName("url"));
        // A missing or empty url is answered with status 0, and no request is made.
        if (TextUtils.isEmpty(url)) {
            answer(0, null, "no url");
            return;
        }
        // Any method other than POST, in any letter case, and a missing method, are sent as GET.
        final boolean post = "POST".equalsIgnoreCase(getStringArgByName("method"));
        final String form = form(argsJson.optJSONObject("data"));
        execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    String address = post || form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form;
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    if (post) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    // HttpURLConnection.getInputStream throws for 4xx and 5xx statuses, so their
                    // body is read from the error stream, which can be null.
                    InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    answer(code, in == null ? "" : read(in), null);
                } catch (IOException e) {
                    EfteLog.e(e.getLocalizedMessage());
                    // String.valueOf turns a null message into the text null, so errMsg is present
                    // on every failure.
                    answer(0, null, String.valueOf(e.getMessage()));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private void answer(int status, String text, String error) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", status);
            // Keys with null values are left out, so the page sees responseText only after a reply
            // and errMsg only on failure.
            if (text != null) {
                result.put("responseText", text);
            }
            if (error != null) {
                result.put("errMsg", error);
            }
        } catch (JSONException ignored) {
        }
        jsCallback(result);
    }

    private static String form(JSONObject data) {
        StringBuilder form = new StringBuilder();
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys and values are percent-encoded and joined with &: {"q":"a b"} becomes
                // q=a%20b, and non-string values go in as their text.
                form.append(form.length() == 0 ? "" : "&").append(Uri.encode(key)).append('=')
                        .append(Uri.encode(data.optString(key)));
            }
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The body is decoded as UTF-8, whatever charset the reply names.
        return out.toString("UTF-8");
    }
}
