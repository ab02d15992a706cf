/*
 * Adapts a finished NV network response and the request that produced it to the RawResponse
 * interface. Headers are copied once, in the constructor, into a list. The URL, status code and
 * body are read from the wrapped objects on each call. The body is a fully buffered byte array, so
 * each source() call returns a fresh stream over it.
 */
package com.sankuai.meituan.retrofit2.utils_nvnetwork;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetrofitResponseWrapper implements RawResponse {

    private Request request;
    private Response response;
    private List<Header> headersList;

    public RetrofitResponseWrapper(Response response, Request request) {
        this.request = request;
        this.response = response;
        // Convert HashMap<String, String> to List<Header>
        HashMap<String, String> headers = response.headers();
        // A null or empty header map leaves headersList null, so headers() returns null rather
        // than an empty list.
        if (headers != null && headers.size() > 0) {
            headersList = new ArrayList<>(headers.size());
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headersList.add(new Header(entry.getKey(), entry.getValue()));
            }
        }
    }

    @Override
    public String url() {
        return request.url();
    }

    @Override
    public int code() {
        return response.statusCode();
    }

    @Override
    public String reason() {
        return null;
    }

    @Override
    public List<Header> headers() {
        return headersList;
    }

    @Override
    public ResponseBody body() {
        return new ResponseBody() {
            @Override
            public String contentType() {
                return HttpHeaders.getHeader(response.headers(), "Content-Type");
            }

            @Override
            public long contentLength() {
                // 优先从响应头获取 Content-Length
                long headerContentLength = HttpHeaders.contentLength(response.headers());
                // 如果响应头中没有有效的 Content-Length，使用流大小
                if (headerContentLength < 0 && response.result() != null) {
                    return response.result().length;
                }
                // Also reached when both the header and the result are missing, so the negative
                // header value is returned as is.
                return headerContentLength;
            }

            @Override
            public InputStream source() {
                // NVNetwork 的响应是完整的字节数组，创建一个包装的 InputStream
                return response.result() == null ? new ByteArrayInputStream(new byte[0])
                        : new ByteArrayInputStream(response.result());
            }
        };
    }
}
