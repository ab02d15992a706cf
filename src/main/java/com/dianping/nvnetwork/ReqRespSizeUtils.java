/*
 * Estimates transfer sizes in bytes. A request counts its body stream, headers and URL, and a
 * response counts its result array and headers. Both public methods return 0 for null, share the
 * header helper, and catch any Throwable. After an error they return whatever partial sum was
 * reached.
 */
package com.dianping.nvnetwork;

import com.meituan.android.paladin.b;

import java.io.InputStream;
import java.util.Map;

/**
 * 数据量计算工具
 */
public class ReqRespSizeUtils {

    static {
        b.a("863d5448747af44b8b544179d374fa4e");
    }

    /**
     * 计算request传输数据量：请求URL的byte长度+请求头+请求体
     */
    public static int computeRequestBytes(Request request) {
        if (request == null) {
            return 0;
        }
        int size = 0;
        try {
            InputStream input = request.input();
            // Rewinds a markable body to its mark first, so a body that was already read still
            // counts in full through available().
            if (input != null && input.markSupported()) {
                input.reset();
            }
            final int inputStreamSize = input != null ? input.available() : 0;

            //请求实体长度
            size = inputStreamSize;
            //+请求头
            size += computeHeaderSize(request.headers())
                //+请求URL的byte长度
                + request.url().getBytes().length;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return size;
    }

    /**
     * 计算response传输数据量：相应头+响应体
     */
    public static int computeResponseBytes(Response response) {
        if (response == null) {
            return 0;
        }
        int size = 0;
        try {
            //响应实体长度
            size = (response.result() != null ? response.result().length : 0);
            //+响应头
            size += computeHeaderSize(response.headers());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return size;
    }

    /**
     * 计算请求头/响应头的传输数据量
     */
    private static int computeHeaderSize(Map<String, String> headers) {
        if (headers == null || headers.size() == 0) {
            return 0;
        }
        final StringBuilder builder = new StringBuilder();
        for (String key : headers.keySet()) {
            builder.append(key)
                .append(headers.get(key));
        }
        // Keys and values are joined with no separators and encoded with the default charset, so
        // {"Ab":"cd"} becomes "Abcd", which is 4 bytes in ASCII.
        return builder.toString().getBytes().length;
    }
}
