/*
 * Runs an HTTP request described by a JS handler's arguments and reports the outcome back to that
 * same handler. startShark reads url, method, content type, credentials flag and data, optionally
 * attaches WebView cookies, and enqueues a GET or POST through the Shark Retrofit API. Any check
 * that fails before the call reports straight through jsCallbackError. SharkCallbackImpl builds a
 * "res" object holding the body text, status and headers, and rejects bodies whose declared length
 * exceeds 1MB. After answering, it copies the first Set-Cookie header into the WebView cookie
 * store.
 */
package com.dianping.titans.shark;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.utils.CookieUtil;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SharkTask {

    private final BaseJsHandler jsHandler;

    static {
        b.a("f0e916eb6f73b7158cca6ff0a49fe07c");
    }

    /**
     * Rejecting a null handler here lets every later callback dereference it without checks.
     */
    public SharkTask(BaseJsHandler baseJsHandler) {
        if (baseJsHandler == null) {
            throw new NullPointerException("jsHandler cannot be null");
        }
        jsHandler = baseJsHandler;
    }

    public void startShark() {
        // Both the Shark module and its raw call factory must exist, otherwise no request is
        // attempted.
        if (!canShark()) {
            // sharkModule或其callFactory为空，直接回调错误
            jsCallback(-1, "nv environment not prepare");
            return;
        }

        // optString yields an empty string for a missing url, which the check below rejects;
        // method defaults to get and contentType to text/plain.
        String url = jsHandler.jsBean().argsJson.optString("url");
        String method = jsHandler.jsBean().argsJson.optString("method", "get");
        String contentType = jsHandler.jsBean().argsJson.optString("contentType", "text/plain");
        jsHandler.jsBean().argsJson.optInt("timeout");
        boolean withCredentials = jsHandler.jsBean().argsJson.optBoolean("withCredentials", false);
        String data = jsHandler.jsBean().argsJson.optString("data");

        if (TextUtils.isEmpty(url)) {
            jsCallback(-1, "url is empty");
            return;
        }

        SharkApi sharkApi = SharkRetrofit.getInstance().getRetrofit().create(SharkApi.class);
        SharkCallbackImpl sharkCallbackImpl = new SharkCallbackImpl();

        String cookie = "";
        if (withCredentials) {
            cookie = getCookieString(url);
        }

        // Only a case-insensitive "post" sends a body; any other method, for example "PUT", goes
        // out as a GET.
        if ("post".equalsIgnoreCase(method)) {
            // A content type containing "json", such as "application/json; charset=utf-8", sends
            // data parsed as a JSONObject, so invalid or empty data yields error -1 and no
            // request.
            if (!TextUtils.isEmpty(contentType) && contentType.toLowerCase().contains("json")) {
                try {
                    JSONObject json = new JSONObject(data);
                    sharkApi.doPost(url, contentType, cookie, json).enqueue(sharkCallbackImpl);
                } catch (JSONException e) {
                    jsCallback(-1, "data is not valid json");
                }
            } else {
                // For non-JSON content types the data string is sent as it stands.
                sharkApi.doPost(url, contentType, cookie, data).enqueue(sharkCallbackImpl);
            }
        } else {
            sharkApi.doGet(url, cookie).enqueue(sharkCallbackImpl);
        }
    }

    /**
     * 判断ISharkModule及其callFactory是否可用
     */
    private boolean canShark() {
        return SharkManager.getSharkModule() != null && SharkManager.getSharkModule().getRawCallFactory() != null;
    }

    private class SharkCallbackImpl implements Callback<ResponseBody> {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response == null) {
                jsCallback(-500, "network error");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject resObj = new JSONObject();
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    // Only the declared length is checked: 1048576 bytes passes, while 1048577 is
                    // rejected and the stream closed unread.
                    long size = responseBody.contentLength();
                    //对于超过1MB的，返回"response size over 1MB"的错误信息
                    if (size > 1024 * 1024) {
                        closeQuietly(responseBody.source());
                        jsCallback(-501, "response size over 1MB");
                        return;
                    }
                    // A read failure surfaces as IllegalStateException and is reported through the
                    // catch below as -500.
                    String str = inputStreamToString(responseBody.source());
                    resObj.put("responseText", str);
                } else {
                    resObj.put("responseText", "");
                }
                resObj.put("status", response.code());
                resObj.put("statusText", "");
                resObj.put("responseHeader", convertHeadersToMap(response.headers()));
                jsonObject.put("res", resObj);
                // The result reaches the page before any cookie from the response is stored.
                jsHandler.jsCallback(jsonObject);
                // 检查response header中是否含有set-cookie字段，只处理第一个
                if (response.headers() != null && response.headers().size() > 0) {
                    Iterator<Header> it = response.headers().iterator();
                    while (it.hasNext()) {
                        Header header = it.next();
                        // Names are lowercased, so "Set-Cookie" matches; only the first such
                        // header is applied and later ones are ignored.
                        if (TextUtils.equals("set-cookie", header.getName().toLowerCase())) {
                            setCookie(header.getValue());
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception here, including JSON building errors, maps to -500 with its
                // message.
                jsCallback(-500, e.getMessage());
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // Every transport failure maps to -1 with a fixed message, and the throwable's details
            // are not passed on.
            jsCallback(-1, "internal error");
        }
    }

    private void jsCallback(int code, String msg) {
        jsHandler.jsCallbackError(code, msg);
    }

    private String getCookieString(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * Copies the stream in 512-byte chunks until read returns -1, then decodes with the platform
     * default charset. The stream is closed whether or not reading succeeds, and a null stream
     * gives an empty string.
     */
    private String inputStreamToString(InputStream inputStream) {
        String resultStr = "";
        if (inputStream != null) {
            byte[] data = new byte[512];
            int index;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                while ((index = inputStream.read(data)) != -1) {
                    os.write(data, 0, index);
                }
                resultStr = os.toString();
            } catch (IOException e) {
                throw new IllegalStateException("read response failed", e);
            } finally {
                closeQuietly(inputStream);
            }
        }
        return resultStr;
    }

    private void closeQuietly(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException ignore) {
        }
    }

    private void setCookie(String cookieString) {
        if (TextUtils.isEmpty(cookieString)) {
            return;
        }

        // If parsing throws on a malformed header, cookies stays null and is passed on as null.
        List<HttpCookie> cookies = null;
        try {
            cookies = HttpCookie.parse(cookieString);
        } catch (Exception ignore) {
        }
        CookieUtil.setWebViewCookiesForShark(cookies);
    }

    /**
     * Flattens headers into a name-to-value object; when a name repeats, each put overwrites the
     * earlier value, so only the last value survives.
     */
    private JSONObject convertHeadersToMap(List<Header> headersList) {
        JSONObject o = new JSONObject();
        if (headersList != null && headersList.size() > 0) {
            Iterator<Header> it = headersList.iterator();
            while (it.hasNext()) {
                Header header = it.next();
                try {
                    o.put(header.getName(), header.getValue());
                } catch (JSONException e) {
                }
            }
        }
        return o;
    }
}
