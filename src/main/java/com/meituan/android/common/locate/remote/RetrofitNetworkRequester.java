package com.meituan.android.common.locate.remote;

import com.meituan.android.common.locate.util.LocationUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the location SDK's reports to its report address: reportException posts a gzipped
 * exception report ("gzipped: 1", with the app's user headers) and answers whether the server
 * took it (a 2xx answer).
 */
public class RetrofitNetworkRequester {

    private final OkHttpClient client;
    private final String reportUrl;

    public RetrofitNetworkRequester(OkHttpClient client, String reportUrl) {
        this.client = client;
        this.reportUrl = reportUrl;
    }

    public boolean reportException(byte[] gzipped) throws IOException {
        Request request = LocationUtils.addUserInfoInRequestBuilder(new Request.Builder().url(reportUrl)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), gzipped))
                .addHeader("gzipped", "1")).build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        }
    }
}
