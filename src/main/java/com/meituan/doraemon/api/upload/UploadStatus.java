package com.meituan.doraemon.api.upload;

/**
 * The overall result of a multi-image upload, as the "status" code the JS side receives.
 */
public enum UploadStatus {
    ALL_SUCCESS(0),
    PARTIAL_SUCCESS(1),
    ALL_FAIL(2);

    private final int code;

    UploadStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
