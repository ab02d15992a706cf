/*
 * Holds an idle-shark response. Its constructor is private, so responses are made through
 * NetResponseBuilder, whose chained setters fill one instance that create hands back. The public
 * connection fields stay writable afterwards, for the service that carried the response.
 */
package dianping.com.idleshark.net.model;

import java.util.HashMap;

/**
 * An idle-shark response, made with NetResponseBuilder. connectionType, traceId and sessionId are
 * filled in by the service that carried it.
 */
public class NetResponse {

    /** 1: the tunnel. */
    public int connectionType;
    public String traceId;
    public String sessionId;

    private int statusCode;
    private byte[] result;
    private HashMap<String, String> headers;
    private Object error;
    /**
     * success stays false unless setSuccess(true) is called, and statusCode defaults to 0.
     */
    private boolean success;

    private NetResponse() {
    }

    public int statusCode() {
        return statusCode;
    }

    public byte[] result() {
        return result;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public Object error() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }

    public static class NetResponseBuilder {
        /**
         * Each builder owns one response that every setter writes into. Calling create twice
         * returns the same object, and setters called after create still change it.
         */
        private final NetResponse response = new NetResponse();

        public NetResponseBuilder setStatusCode(int statusCode) {
            response.statusCode = statusCode;
            return this;
        }

        public NetResponseBuilder setResult(byte[] result) {
            response.result = result;
            return this;
        }

        public NetResponseBuilder setHeaders(HashMap<String, String> headers) {
            response.headers = headers;
            return this;
        }

        public NetResponseBuilder setError(Object error) {
            response.error = error;
            return this;
        }

        public NetResponseBuilder setSuccess(boolean success) {
            response.success = success;
            return this;
        }

        public NetResponse create() {
            return response;
        }
    }
}
