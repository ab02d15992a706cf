/*
 * Wraps the raw response of a successful abort of a multipart upload for the caller's callback.
 */
package com.meituan.android.mss.upload;

import com.sankuai.meituan.retrofit2.Response;

public class AbortResult {
    public Response response;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public AbortResult(Response response) {
        this.response = response;
    }
}
