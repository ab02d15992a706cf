package com.dianping.nvnetwork;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests to the mock server instead: the mock url followed by the whole original url
 * (for example http://127.0.0.1:8080/https://host/path), so the mock server sees where each
 * request was meant to go.
 */
class NvMock {

    static String mockUrl(String url, String mockUrl) {
        if (url == null || mockUrl == null || mockUrl.length() == 0 || url.startsWith(mockUrl)) {
            return url;
        }
        return mockUrl.endsWith("/") ? mockUrl + url : mockUrl + "/" + url;
    }

    static Request mockRequest(Request request, String mockUrl) {
        return request.newBuilder().url(mockUrl(request.url(), mockUrl)).build();
    }

    static HttpURLConnection create(URL url, String mockUrl) throws IOException {
        return (HttpURLConnection) new URL(mockUrl(url.toString(), mockUrl)).openConnection();
    }
}
