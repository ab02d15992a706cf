package com.dianping.nvnetwork.utn;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * An HTTP request sent over UTN. Method: 0 GET, 2 POST, 3 PUT, 4 DELETE; network: 1 3G, 2 4G,
 * 3 wifi, 0 other. On the wire it is gzip of {"m","u","h","n"} JSON, a zero byte and the body,
 * cut into blocks like a response (ResponseBlock).
 */
public class HttpRequest extends BaseRequest {
    public int method;
    public String url;
    public Map<String, String> headers;
    public byte[] body;
    public int network;

    public ResponseBlock[] toBlocks() throws Exception {
        JSONObject json = new JSONObject();
        json.put("m", method);
        json.put("u", url);
        json.put("n", network);
        if (headers != null) {
            json.put("h", new JSONObject(headers));
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(o);
        gzip.write(json.toString().getBytes("utf-8"));
        gzip.write(0);
        if (body != null) {
            gzip.write(body);
        }
        gzip.close();
        return ResponseBlock.split(this, o.toByteArray());
    }
}
