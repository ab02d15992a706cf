/*
 * Wraps the raw HTTP response of a finished whole-file upload or multipart completion for the
 * caller's callback.
 */
package com.meituan.android.mss.upload;

import com.sankuai.meituan.retrofit2.Response;

public class UploadResult {
    public Response response;

    static {
        com.meituan.android.paladin.b.a("");
    }

    public UploadResult(Response result) {
        response = result;
    }
}
