package com.dianping.dataservice.mapi.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;

import java.util.List;

/**
 * A mapi answer: the decoded result (DPObject, DPObject[] or String) on success, or an error (the
 * server's SimpleMsg, or the exception that stopped the request).
 */
public class BasicMApiResponse implements MApiResponse {

    /** The error of an answer whose HTTP status is neither 2xx nor 4xx. */
    public static final SimpleMsg ERROR_STATUS = new SimpleMsg("错误", "服务暂时不可用，请稍后再试", 0, 0);
    /** The error of an answer that could not be decoded. */
    public static final SimpleMsg ERROR_MALFORMED = new SimpleMsg("错误", "数据解析错误", 0, 0);
    /** The message of a failure that brought none of its own. */
    public static final SimpleMsg ERROR_NETWORK = new SimpleMsg("错误", "网络不给力哦，请稍后再试", 0, 0);

    private final int statusCode;
    private final Object result;
    private final List<NameValuePair> headers;
    private final byte[] rawData;
    private final Object error;
    private final boolean isCache;
    private final long timestamp;

    public BasicMApiResponse(int statusCode, Object result, List<NameValuePair> headers, byte[] rawData, Object error) {
        this(statusCode, result, headers, rawData, error, false, System.currentTimeMillis());
    }

    public BasicMApiResponse(int statusCode, Object result, List<NameValuePair> headers, byte[] rawData, Object error,
                             boolean isCache, long timestamp) {
        this.statusCode = statusCode;
        this.result = result;
        this.headers = headers;
        this.rawData = rawData;
        this.error = error;
        this.isCache = isCache;
        this.timestamp = timestamp;
    }

    @Override
    public int statusCode() {
        return statusCode;
    }

    @Override
    public Object result() {
        return result;
    }

    @Override
    public List<NameValuePair> headers() {
        return headers;
    }

    @Override
    public Object error() {
        return error;
    }

    @Override
    public byte[] rawData() {
        return rawData;
    }

    @Override
    public boolean isCache() {
        return isCache;
    }

    @Override
    public SimpleMsg message() {
        if (error instanceof SimpleMsg) {
            return (SimpleMsg) error;
        }
        return error == null ? null : ERROR_NETWORK;
    }

    @Override
    public SimpleMsg getMsg() {
        return message();
    }

    @Override
    public boolean isSuccess() {
        return error == null && result != null;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public byte[] getBody() {
        return rawData;
    }

    @Override
    public int getType() {
        return statusCode;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        return headers;
    }

    @Override
    public Object getFirst() {
        return result;
    }

    @Override
    public Object getSecond() {
        return error;
    }

    /** A failed answer with the status code and a message built from the error. */
    public static MApiResponse message(int statusCode, Object error) {
        return new BasicMApiResponse(statusCode, null, null, null, MApiErrorResponse.create(statusCode, error));
    }

    @Override
    public String toString() {
        return "MApiResponse(" + statusCode + (isCache ? ", cache" : "") + (error == null ? "" : ", " + error) + ")";
    }
}
