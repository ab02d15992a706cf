/*
 * Helpers for outgoing requests: reading a request body into bytes, signing a request through
 * MTGuard, and building small header maps (an siua value, a yongdao flag and a Picasso cache
 * query). signRequestForBabel reads the body with transferBody, then signs it. It swaps in only
 * the signed URL, and keeps the unsigned request if signing throws.
 */
package com.dianping.utils;

import android.text.TextUtils;

import com.dianping.app.Environment;
import com.dianping.nvnetwork.Request;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoQuery;
import com.dianping.util.Log;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.paladin.b;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class ApiModelTools {

    static {
        b.a("3794b87997af57b0734b5982e354bd08");
    }

    public static byte[] transferBody(InputStream input) {
        if (input == null)
            return new byte[0];

        try {
            // Marking with no limit lets reset() rewind the stream after reading, so the body can
            // still be sent. A stream without mark support is left consumed.
            if (input.markSupported())
                input.mark(Integer.MAX_VALUE);

            // available() is only a sizing hint; when it reports zero, the buffer starts at 4096
            // bytes.
            int size = input.available();
            ByteArrayOutputStream outStream = new ByteArrayOutputStream(size > 0 ? size : 4096);
            byte[] buffer = new byte[4096];
            int length = 0;
            while ((length = input.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }

            if (input.markSupported())
                input.reset();

            return outStream.toByteArray();
        } catch (Exception e) {
            // Any read failure returns null, unlike the empty array returned for a null stream.
            return null;
        }
    }

    public static Request signRequestForBabel(Request req) {
        String method = req.method();
        String url = req.url();
        String ua = Environment.mapiUserAgent();
        String contentEncoding = null;
        String contentType = null;
        // When headers exist, their User-Agent replaces the Environment default, even if that
        // header is absent.
        if (req.headers() != null) {
            ua = req.headers().get("User-Agent");
            contentEncoding = req.headers().get("Content-Encoding");
            contentType = req.headers().get("Content-Type");
        }

        // Before signing, a missing encoding becomes an empty string and a missing type becomes
        // text/html.
        if (TextUtils.isEmpty(contentEncoding)) {
            contentEncoding = "";
        }

        if (TextUtils.isEmpty(contentType)) {
            contentType = "text/html";
        }

        byte[] body = transferBody(req.input());
        try {
            String reqURL = MTGuard.requestSignatureForBabel(method, url, ua, contentEncoding, contentType, body);
            Request newReq = req.newBuilder().url(reqURL).build();
            return newReq;
        } catch (Exception e) {
            Log.e(e.toString());
        }
        return req;
    }

    public static HashMap<String, String> addSiua() {
        HashMap<String, String> headers = new HashMap<String, String>();
        byte[] siua = null;
        try {
            siua = MTGuard.userIdentification();
        } catch (Exception e) {
            Log.e(e.toString());
        }
        // An exception or null from MTGuard gives an empty value, so the siua header is always
        // present.
        if (siua != null)
            headers.put("siua", new String(siua));
        else
            headers.put("siua", "");
        return headers;
    }


    /** Marks the request for the test lane that YDEnvironment switches on. */
    public static HashMap<String, String> addYongdao() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("yongdao", "true");
        return headers;
    }

    /** The header that tells the server which Picasso files (and versions) the app holds. */
    public static HashMap<String, String> picassoCacheHeader(String name, String group, String[] names) {
        PicassoQuery query = new PicassoQuery();
        query.setFileName(name);
        query.setGroupName(group);
        query.setFileNames(names);
        // The map comes straight from the shared PicassoCache instance.
        return PicassoCache.INSTANCE.buildPicassoQueryMap(query);
    }

}
