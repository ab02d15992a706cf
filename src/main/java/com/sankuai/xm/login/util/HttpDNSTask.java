/*
 * Resolves one domain through an HTTP DNS service and publishes the addresses to HttpDNSHelper.
 * run strips a leading scheme, POSTs {"name": domain} as UTF-8 JSON and, on HTTP 200, reads the
 * body as a JSON array of objects that each have an "address" field. The addresses are stored in
 * reply order under the unstripped domain string. An exception or a non-200 reply leaves the cache
 * unchanged.
 */
package com.sankuai.xm.login.util;

import android.text.TextUtils;

import com.sankuai.xm.base.util.MLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提供HttpDNS http访问工具类
 */
public class HttpDNSTask implements Runnable {

    private String mDomain;

    private static final String HTTP_DNS_SERVER_ADDR = "http://203.0.113.92/querydns";

    public HttpDNSTask(String domain) {
        mDomain = domain;
    }

    @Override
    public void run() {
        // A null or empty domain does nothing, not even a request.
        if (!TextUtils.isEmpty(mDomain)) {
            HttpURLConnection conn = null;
            try {
                String domain = mDomain;
                if (domain.startsWith("https://")) {
                    domain = domain.substring(8);
                }
                if (domain.startsWith("http://")) {
                    domain = domain.substring(7);
                }
                JSONObject json = new JSONObject();
                json.put("name", domain);
                MLog.i("imsdk", "HttpDNSTask.run, mDomain=" + domain + ", json=" + json.toString());
                URL url = new URL(HTTP_DNS_SERVER_ADDR);
                conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                // The stream is closed even if the write fails, and the reply is read only after
                // that.
                try {
                    out.write(json.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                int code = conn.getResponseCode();
                MLog.d("imsdk", "HttpDNSTask.run, code=" + code);
                String result = null;
                if (code == HttpURLConnection.HTTP_OK/* 200 */) {
                    InputStream is = conn.getInputStream();
                    result = HttpDNSTask.convertStreamToString(is);
                }
                MLog.i("imsdk", "HttpDNSTask.run, result=" + result);
                if (result != null) {
                    // An empty array stores an empty list, which getIPFromHttpDNS treats as no
                    // result. An element without "address" throws, and nothing is stored.
                    JSONArray jsonArr = new JSONArray(result);
                    if (jsonArr != null) {
                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            String address = ((JSONObject) jsonArr.get(i)).getString("address");
                            list.add(address);
                            MLog.i("imsdk", "name: %s, address: %s", mDomain, address);
                        }
                        // The key is mDomain, not the stripped name, which matches the string
                        // callers passed to queryIPFromHttpDNS.
                        HttpDNSHelper.getInstance().setIPFromHttpDNS(mDomain, list);//对外通知
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MLog.e("imsdk", "HttpDNSTask.run, exception: %s", e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Reads line by line using the platform default charset and appends "\n" after each line, so
     * "a\nb" comes back as "a\nb\n". An IOException stops the reading and returns what was read so
     * far. Closing the stream is attempted in every case.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
