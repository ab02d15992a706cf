/*
 * An ErrorResult for one failed part upload. It adds the part number so callers can retry or
 * report just that part.
 */
package com.meituan.android.mss.upload;

import com.meituan.android.mss.net.error.ErrorInfo;
import com.meituan.android.mss.net.error.ErrorResult;
import com.meituan.android.mss.net.error.ResponseErrorParser;

public class PartUploadFailure extends ErrorResult {
    public long partNumber;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public PartUploadFailure(ErrorInfo error, ResponseErrorParser response) {
        super(error, response);
    }
}
