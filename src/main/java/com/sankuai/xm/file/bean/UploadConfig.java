/*
 * Carries the settings and running state of one upload, together with a TransferInfo record and a
 * CoordinateConverter held for callers. Only the status accessors are synchronized; every other
 * field is read and written without locking. setRetryCount and setConnectTimeout also write into
 * the TransferInfo record, so the two objects share those values.
 */
package com.sankuai.xm.file.bean;

public class UploadConfig {
    private int mode = 1;
    private int type = 2;
    private long offset = 0;
    private String token = "";
    private String endpoint = "";
    private long totalBytes = 0;
    private long uploadedBytes = 0;
    private long lastActiveTime = 0;
    private int status = 3;
    private int connectTimeout = 200;
    private int retryLimit = 0;
    private int retryCount = 0;
    private String sessionKey = "";
    private int errorCode = 0;
    /**
     * Unlike the other strings, this has no default, so getUploadUrl returns null until
     * setUploadUrl is called.
     */
    private String uploadUrl;

    /**
     * getFileInfo creates a record on demand if this field is null, so that getter never returns
     * null.
     */
    private TransferInfo fileInfo = new TransferInfo();

    /**
     * setListener can replace this with any value, including null, and getListener returns it
     * unchanged.
     */
    private CoordinateConverter listener = new CoordinateConverter();

    static {
        com.meituan.android.paladin.b.a("42ed1fdd99274df7ce6be9a1b3373a43");
    }

    public int getMode() {
        return this.mode;
    }

    ;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setType(int max) {
        this.type = max;
    }

    public long getOffset() {
        return this.offset;
    }

    public void setOffset(long bytes) {
        this.offset = bytes;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUploadedBytes(long bytes) {
        this.uploadedBytes = bytes;
    }

    public String getEndpoint() {
        return this.endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Locking on this instance means a status written by one thread through setStatus is seen by
     * another thread polling getStatus.
     */
    synchronized public int getStatus() {
        return status;
    }

    synchronized public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Defaults to 0 and is stored separately from retryCount. Nothing in this class compares the
     * two.
     */
    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Callers may write the record's public fields directly because this always hands back a live,
     * non-null instance.
     */
    public TransferInfo getFileInfo() {
        if (this.fileInfo == null) {
            this.fileInfo = new TransferInfo();
        }
        return this.fileInfo;
    }

    public CoordinateConverter getListener() {
        return listener;
    }

    public void setListener(CoordinateConverter listener) {
        this.listener = listener;
    }

    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
        getFileInfo().status = timeout;
    }

    /**
     * Keeps this field and the record's copy in step. For example, setRetryCount(2) leaves both
     * getRetryCount() and getFileInfo().retryCount at 2.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        getFileInfo().retryCount = retryCount;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
