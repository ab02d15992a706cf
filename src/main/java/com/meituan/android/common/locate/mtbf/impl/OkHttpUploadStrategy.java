/*
 * Uploads a byte payload as one synchronous OkHttp POST to a fixed URL and reports the outcome
 * through OkHttpResponse. request builds and runs the call on the calling thread. It marks success
 * only when the reply is an HTTP success whose body text contains "success", and it keeps that
 * text for getResp. Exceptions while building or running the call give a failed response rather
 * than propagating.
 */
package com.meituan.android.common.locate.mtbf.impl;

import com.meituan.android.common.locate.mtbf.spec.NetworkStrategy;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.b;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUploadStrategy implements NetworkStrategy<byte[], OkHttpUploadStrategy.OkHttpResponse> {

    private OkHttpClient mHttpClient;
    private String mUrl;

    private static final String TAG_RESPONSE = "success";

    static {
        b.a("246db10338f3c7c8c7be824ee2cf279a");
    }

    public OkHttpUploadStrategy(OkHttpClient httpClient, String url) {
        this.mHttpClient = httpClient;
        this.mUrl = url;
    }

    @Override
    public OkHttpResponse request(byte[] param) {
        OkHttpResponse resp = new OkHttpResponse();
        okhttp3.Response response;
        try {
            MediaType urlEncodedFormMediaType = MediaType.parse("application/octet-stream");
            // The body is sent as application/octet-stream with a "gzipped: 1" header, and the
            // builder passes through LocationUtils.addUserInfoInRequestBuilder before it is built.
            Request.Builder builder = LocationUtils.addUserInfoInRequestBuilder(new Request.Builder().url(mUrl).post(RequestBody.create(urlEncodedFormMediaType, param)).addHeader("gzipped", "1"));

            Request request = builder.build();
            Call call = mHttpClient.newCall(request);
            // execute blocks the calling thread until a reply arrives or an error is thrown.
            response = call.execute();
        } catch (Throwable t) {
            LogUtils.log(t);
            resp.setState(false);
            return resp;
        }

        if (response != null && response.isSuccessful()) {
            try {
                // need more specific filter
                String respStream = response.body().string();
                resp.setResp(respStream);
                if (respStream != null && respStream.contains(TAG_RESPONSE)) {
                    LogUtils.d("CrashReporter report success");
                    // once response contains "success" included, we regard this as a success request
                    resp.setState(true);
                }
            } catch (Throwable t) {
                // will enter here when net response stream parsing
                LogUtils.log(t);
                // If reading the body fails after an HTTP success, the upload is still counted as
                // successful.
                resp.setState(true);
            }
        } else if (response != null && response.body() != null) {
            // On a non-success status the body is closed here to release it; on success, reading
            // it with string() consumes and closes it.
            response.body().close();
        }
        return resp;
    }

    public static class OkHttpResponse implements NetworkStrategy.NetworkResponse {

        /**
         * Starts false, so any path that does not set it reports failure.
         */
        private boolean mState = false;
        private String mRespStream;

        private void setState(boolean state) {
            this.mState = state;
        }

        private void setResp(String param) {
            this.mRespStream = param;
        }

        /**
         * return response stream string
         * @return String
         */
        public String getResp() {
            return mRespStream;
        }

        @Override
        public boolean success() {
            return mState;
        }
    }
}
