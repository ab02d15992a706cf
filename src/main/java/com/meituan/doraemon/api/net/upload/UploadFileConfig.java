/*
 * Holds the settings for one upload, and UploadFileHelper and UploadMultipartTask pass it around
 * by reference. It says where the object goes (host, bucket, remote path, tenant id), which local
 * file is sent and how large each part is in multipart mode. It also says how to fetch a
 * signature: the auth URL, request type and method, extra params and headers, and the keys that
 * carry the string to sign and the returned signature. Setters return this so a config can be
 * built in one chained expression, and getters hand back the stored values unchanged.
 */
package com.meituan.doraemon.api.net.upload;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.util.Map;

/**
 * 上传控制类
 */

public class UploadFileConfig {


    /**
     * 文件上传的域名地址
     */
    private String mHost;

    /**
     * 获取签名url
     */
    private String mAuthUrl;

    /**
     * 获取签名请求类型 http  mapi
     */
    private String mRequestType;

    /**
     * UploadFileHelper compares this against exactly "GET" and "POST"; any other value, lower case
     * included, makes the signature request return null.
     */
    private String mRequestMethod;

    /**
     * 获取签名 业务方额外的配置参数
     */
    private Map<String, Object> mRequestParams;
    /**
     * 获取签名 业务方额外的配置请求头
     */
    private Map<String, Object> mRequestHeaders;
    /**
     * 获取签名请求参数对应的key
     */
    private String mRequestSignKey;

    /**
     * 获取签名response json 中签名字符串对应的key
     */
    private String mResponseSignKey;

    /**
     * Bucket and remote path name the stored object; both go into the PutObjectRequest, the abort
     * request and the success URL.
     */
    private String mBucket;
    private String mRemotePath;
    private String mFilePath;
    /**
     * Used only to build the success URL, as the path segment after "/v1/mss_".
     */
    private String mTenantId;
    /**
     * Bytes per part in multipart mode, with the last part getting the remainder; it is used as a
     * divisor, so it must be greater than zero.
     */
    private int mPartSize;

    static {
        b.a("682d97d7826c26c03c85706f145c4481");
    }

    public UploadFileConfig setHost(String mHost) {
        this.mHost = mHost;
        return this;
    }


    public UploadFileConfig setAuthUrl(String mAuthUrl) {
        this.mAuthUrl = mAuthUrl;
        return this;
    }

    public UploadFileConfig setRequestType(String mRequestType) {
        this.mRequestType = mRequestType;
        return this;
    }

    public UploadFileConfig setRequestMethod(String mRequestMethod) {
        this.mRequestMethod = mRequestMethod;
        return this;
    }

    /**
     * Keeps the caller's map itself rather than a copy, so entries changed later are what the
     * signature request sends.
     */
    public UploadFileConfig setRequestParams(Map<String, Object> mRequestParams) {
        this.mRequestParams = mRequestParams;
        return this;
    }

    public UploadFileConfig setRequestHeaders(Map<String, Object> mRequestHeaders) {
        this.mRequestHeaders = mRequestHeaders;
        return this;
    }

    public UploadFileConfig setRequestSignKey(String mRequestSignKey) {
        this.mRequestSignKey = mRequestSignKey;
        return this;
    }

    public UploadFileConfig setResponseSignKey(String mResponseSignKey) {
        this.mResponseSignKey = mResponseSignKey;
        return this;
    }

    public UploadFileConfig setBucket(String mBucket) {
        this.mBucket = mBucket;
        return this;
    }

    public UploadFileConfig setRemotePath(String mRemotePath) {
        this.mRemotePath = mRemotePath;
        return this;
    }

    public UploadFileConfig setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
        return this;
    }

    public UploadFileConfig setTenantId(String mTenantId) {
        this.mTenantId = mTenantId;
        return this;
    }

    public UploadFileConfig setPartSize(int mPartSize) {
        this.mPartSize = mPartSize;
        return this;
    }

    public String getHost() {
        return mHost;
    }

    public String getAuthUrl() {
        return mAuthUrl;
    }

    public String getRequestType() {
        return mRequestType;
    }

    public String getRequestMethod() {
        return mRequestMethod;
    }

    public Map<String, Object> getRequestParams() {
        return mRequestParams;
    }

    public Map<String, Object> getRequestHeaders() {
        return mRequestHeaders;
    }

    public String getRequestSignKey() {
        return mRequestSignKey;
    }

    public String getResponseSignKey() {
        return mResponseSignKey;
    }

    public String getBucket() {
        return mBucket;
    }

    public String getRemotePath() {
        return mRemotePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getTenantId() {
        return mTenantId;
    }

    public int getPartSize() {
        return mPartSize;
    }

    /**
     * True only when all ten string fields are non-empty; TextUtils.isEmpty treats null and ""
     * alike. mPartSize, the params and the headers are not checked, so a config whose part size is
     * 0 still passes.
     */
    public boolean isValid() {
        return !(TextUtils.isEmpty(mAuthUrl) ||
                TextUtils.isEmpty(mRequestType) ||
                TextUtils.isEmpty(mRequestMethod) ||
                TextUtils.isEmpty(mRequestSignKey) ||
                TextUtils.isEmpty(mResponseSignKey) ||
                TextUtils.isEmpty(mHost) ||
                TextUtils.isEmpty(mBucket) ||
                TextUtils.isEmpty(mFilePath) ||
                TextUtils.isEmpty(mRemotePath) ||
                TextUtils.isEmpty(mTenantId));
    }
}
