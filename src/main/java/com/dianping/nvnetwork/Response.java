/*
 * Carries the outcome of one network request: status and business codes, headers, body bytes,
 * cache flags, error, tag, and which source and tunnel served it. Values are gathered in the
 * nested Builder and copied field by field into a Response by build(). newBuilder() goes the other
 * way, seeding a Builder from an existing Response so a changed copy can be built. Arrays, the
 * header map, tag and error are passed by reference in both directions, so a Response and any
 * Builder made from it share those objects. from() and tunnel() turn the numeric codes into short
 * labels.
 */
package com.dianping.nvnetwork;

import com.meituan.android.paladin.b;

import dianping.com.nvlinker.stub.IResponse;
import dianping.com.nvlinker.stub.IResponseBuilder;

import java.util.HashMap;

public class Response implements IResponse {

    private String originalUrl;
    private int statusCode;
    private HashMap<String, String> headers;
    private byte[] result;
    private boolean isCache;
    private long lastCacheTime;
    private byte[] rawData;
    private Object tag;
    private int businessCode;
    private Object error;
    private boolean success;

    /**
     * Unlike the private fields, tunnel, source, ip and scoreInfo are public and can be reassigned
     * after build(). The tunnel default matches the Builder's, so a response built without
     * tunnel(int) reports "cip". Source defaults to 0, which is SOURCE_HTTP.
     */
    public int tunnel = TUNNEL_CIP;
    public int source;
    public String ip;
    public String scoreInfo;

    // 最终走向
    public static final int SOURCE_HTTP = 0;
    /**
     * Together with SOURCE_HTTP above, the source codes are not contiguous (0, 1, 3, 4, 8); any
     * other value, such as 2, makes from() return "?".
     */
    public static final int SOURCE_TUNNEL = 1;
    public static final int SOURCE_UTN = 3;
    public static final int SOURCE_HTTPS = 8;
    public static final int SOURCE_WNS = 4;

    // 通道真实使用情况
    public static final int TUNNEL_CIP = 2;
    /**
     * Together with TUNNEL_CIP above, tunnel codes run from 2 to 5; any other value, including 0,
     * makes tunnel() return "?".
     */
    public static final int TUNNEL_HTTP = 3;
    public static final int TUNNEL_WNS = 4;
    public static final int TUNNEL_QUIC = 5;

    static {
        b.a("382315dbf9c1dd7de3352b227994cf06");
    }

    /**
     * Copies every Builder field. A new field must also be added to the Builder's fields and to
     * Builder(Response), or it is lost when a response is built or rebuilt through newBuilder().
     */
    public Response(Builder builder) {
        this.result = builder.result;
        this.statusCode = builder.statusCode;
        this.headers = builder.headers;
        this.isCache = builder.isCache;
        this.lastCacheTime = builder.lastCacheTime;
        this.rawData = builder.rawData;
        this.success = builder.success;
        this.error = builder.error;
        this.tag = builder.tag;
        this.businessCode = builder.businessCode;
        this.tunnel = builder.tunnel;
        this.source = builder.source;
        this.ip = builder.ip;
        this.scoreInfo = builder.scoreInfo;
        this.originalUrl = builder.originalUrl;
    }

    @Override
    public int statusCode() {
        return statusCode;
    }

    public int businessCode() {
        return businessCode;
    }

    @Override
    public HashMap<String, String> headers() {
        return headers;
    }

    public boolean isCache() {
        return isCache;
    }

    public long lastCacheTime() {
        return lastCacheTime;
    }

    public byte[] rawData() {
        return rawData;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public byte[] result() {
        return result;
    }

    public Object tag() {
        return tag;
    }

    public String originalUrl() {
        return originalUrl;
    }

    @Override
    public Object error() {
        return error;
    }

    /**
     * Returns a Builder holding this response's current values, including the public fields as
     * they stand now. Changing the Builder does not alter this Response, but mutating a shared
     * array or the header map does.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Maps source to a label; for example, SOURCE_UTN (3) gives "utn" and SOURCE_HTTPS (8) gives
     * "https".
     */
    public String from() {
        switch (source) {
            case SOURCE_HTTP:
                return "http";
            case SOURCE_TUNNEL:
                return "tunnel";
            case SOURCE_UTN:
                return "utn";
            case SOURCE_WNS:
                return "wns";
            case SOURCE_HTTPS:
                return "https";
            default:
                return "?";
        }
    }

    /**
     * Shares its name with the int field tunnel but returns that field's label; for example,
     * TUNNEL_QUIC (5) gives "quic" and TUNNEL_HTTP (3) gives "http(shark)".
     */
    public String tunnel() {
        switch (tunnel) {
            case TUNNEL_CIP:
                return "cip";
            case TUNNEL_HTTP:
                return "http(shark)";
            case TUNNEL_WNS:
                return "wns";
            case TUNNEL_QUIC:
                return "quic";
            default:
                return "?";
        }
    }

    public String scoreInfo() {
        return scoreInfo;
    }

    /**
     * Mutable collector for Response values, where each setter returns this for chaining. It has
     * no setters for source, ip or scoreInfo, so those are carried only when the Builder is
     * created from an existing Response. Unset values keep Java defaults: statusCode is 0, success
     * is false and error is null.
     */
    public static final class Builder implements IResponseBuilder {
        byte[] result;
        int statusCode;
        HashMap<String, String> headers;
        boolean isCache;
        long lastCacheTime;
        byte[] rawData;
        boolean success;
        Object error;
        Object tag;
        int businessCode;
        int tunnel = TUNNEL_CIP;
        int source;
        String ip;
        String scoreInfo;
        String originalUrl;

        public Builder() {
        }

        /**
         * Copies every field of r as it is at this moment, so later changes to r's public fields
         * do not reach this Builder.
         */
        public Builder(Response r) {
            this.result = r.result;
            this.statusCode = r.statusCode;
            this.headers = r.headers;
            this.isCache = r.isCache;
            this.lastCacheTime = r.lastCacheTime;
            this.rawData = r.rawData;
            this.success = r.success;
            this.error = r.error;
            this.tag = r.tag;
            this.businessCode = r.businessCode;
            this.source = r.source;
            this.tunnel = r.tunnel;
            this.ip = r.ip;
            this.scoreInfo = r.scoreInfo;
            this.originalUrl = r.originalUrl;
        }

        /**
         * byte数组的返回结果
         *
         * @param result byte数组的结果
         * @return build对象
         */
        public Builder result(byte[] result) {
            this.result = result;
            return this;
        }

        /**
         * 结果的业务码
         *
         * @param businessCode 业务码
         * @return build对象
         */
        public Builder businessCode(int businessCode) {
            this.businessCode = businessCode;
            return this;
        }

        /**
         * 结果实际使用的通道
         *
         * @param tunnel 通道类型
         * @return build对象
         */
        public Builder tunnel(int tunnel) {
            this.tunnel = tunnel;
            return this;
        }

        /**
         * 结果的状态码
         *
         * @param statusCode 状态码
         * @return build对象
         */
        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        /**
         * 结果的头部文件
         *
         * @param headers 结果的头部文件hashmap表
         * @return build对象
         */
        public Builder headers(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * 标记返回结果是否缓存
         *
         * @param success 结果是否缓存
         * @return build对象
         */
        public Builder isCache(boolean success) {
            // The parameter is named success, but it only sets the isCache flag; the success flag
            // is set by success(boolean).
            this.isCache = success;
            return this;
        }

        /**
         * 标记返回结果是否成功
         *
         * @param success 结果是否成功
         * @return build对象
         */
        public Builder success(boolean success) {
            this.success = success;
            return this;
        }

        /**
         * 结果的上次时间（时间戳）
         *
         * @param lastCacheTime 结果的上次时间（时间戳）
         * @return build对象
         */
        public Builder lastCacheTime(long lastCacheTime) {
            this.lastCacheTime = lastCacheTime;
            return this;
        }

        /**
         * 结果的源文件（二进制流）
         *
         * @param rawData 结果的源文件（二进制流）
         * @return build对象
         */
        public Builder rawData(byte[] rawData) {
            this.rawData = rawData;
            return this;
        }

        /**
         * 结果的错误
         *
         * @param error 结果的错误
         * @return build对象
         */
        public Builder error(Object error) {
            this.error = error;
            return this;
        }

        /**
         * 结果的标记
         *
         * @param tag 结果的标记
         * @return build对象
         */
        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder originalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
            return this;
        }

        @Override
        public Response build() {
            // Each call makes a new Response from the current values, so one Builder can produce
            // several responses that share its arrays and header map.
            return new Response(this);
        }
    }
}
