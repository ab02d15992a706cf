package com.dianping.nvnetwork;

import com.meituan.android.paladin.b;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public final class NvURLConnectionFactory {

    static {
        b.a("88712465be5cf866bb3cd6d232787ca6");
    }

    /**
     * Opens a connection to the resource specified by this URL.
     * <p>
     * {@link URLConnection#connect()} must be called before the returned
     * {@code URLConnection} is used. Calling
     * {@code #connect()} may throw an {@code IOException}.
     * </p>
     *
     * @throws IOException if the connection can not be established.
     * @see URLConnection#connect
     */
    public static URLConnection openConnection(String str) throws IOException {
        URLConnection retConnection = null;
        // A null string returns null instead of throwing, so callers must null-check the result.
        if (str == null) {
            return retConnection;
        }
        // A malformed string throws MalformedURLException, which is an IOException.
        URL url = new URL(str);
        return openConnection(url);
    }

    /**
     * Opens a connection to the resource specified by this URL.
     * <p>
     * {@link URLConnection#connect()} must be called before the returned
     * {@code URLConnection} is used. Calling
     * {@code #connect()} may throw an {@code IOException}.
     * </p>
     *
     * @throws IOException if the connection can not be established.
     * @see URLConnection#connect
     */
    public static URLConnection openConnection(URL url) throws IOException {
        URLConnection retConnection = null;
        if (url == null) {
            return retConnection;
        }
        // This is the same gate as NVNetworkMockInterceptor. In debug with mocking on, the
        // connection comes from NvMock.create against MOCK_URL instead of being opened on url
        // directly.
        if (NVGlobal.debug() && RxNVNetworkMockInterceptor.instance().mock) {
            return NvMock.create(url, RxNVNetworkMockInterceptor.MOCK_URL);
        } else {
            return url.openConnection();
        }
    }
}
