package com.dianping.nvnetwork;

import com.meituan.android.paladin.b;

import rx.Observable;

/**
 * Process-wide singleton. Mocking applies only while NVGlobal.debug() is true.
 */
public class RxNVNetworkMockInterceptor implements RxInterceptor {

    static {
        b.a("5773d6d29cc828ca3b00568fa8a97269");
    }

    private static final String TUNNEL_MOCK_IP = "10.72.197.200";
    private static final int TUNNEL_MOCK_PORT = 8000;

    /**
     * Static, so setMockUrl on any instance changes it for every caller. It is read again on each
     * mocked request.
     */
    static String MOCK_URL = "http://appmock.example";
    private static volatile RxNVNetworkMockInterceptor instance = null;
    boolean mock;

    public static RxNVNetworkMockInterceptor instance() {
        if (instance == null) {
            synchronized (RxNVNetworkMockInterceptor.class) {
                if (instance == null) {
                    instance = new RxNVNetworkMockInterceptor();
                }
            }
        }

        return instance;
    }

    @Override
    public Observable<Response> intercept(RxChain chain) {
        Request request = chain.request();
        // Both conditions must hold. When debug is off, the mock flag is ignored and requests pass
        // through unchanged.
        if (NVGlobal.debug() && mock) {
            return chain.proceed(mockRequest(request));
        } else {
            return chain.proceed(request);
        }
    }

    /** Where a request to the url goes: the mock server while mocking (debug only), else the url itself. */
    public String mockUrlOf(String url) {
        return NVGlobal.debug() && mock ? NvMock.mockUrl(url, MOCK_URL) : url;
    }

        Request mockRequest(Request request) {
        return NvMock.mockRequest(request, MOCK_URL);
    }

    /**
     * debug模式下功能，mock所有请求，将所有请求转发到mock服务器，同时将长连接指向mock地址
     *
     * @param mock true，mock所有请求，同时设置tunnel的mock地址
     */
    public void mock(boolean mock) {
        mock(mock, true);
    }

    /**
     * Acts only when the flag changes, so a repeat call with the same value leaves the tunnel
     * address alone even if tunnel differs. With tunnel false, the tunnel address is never
     * touched.
     */
    public void mock(boolean mock, boolean tunnel) {
        if (this.mock != mock) {
            this.mock = mock;
            if (tunnel) {
                if (mock) {
                    // The tunnel goes to the mock server's host (the mock url setting), not to
                    // TUNNEL_MOCK_IP, so no run connects to a fixed address.
                    NVGlobal.debugTunnelAddress(android.net.Uri.parse(MOCK_URL).getHost(), TUNNEL_MOCK_PORT);
                } else {
                    NVGlobal.debugTunnelAddress(null, 0);
                }
            }
        }
    }

    /**
     * 设置mock的url
     *
     * @param url mock服务器url
     */
    public void setMockUrl(String url) {
        MOCK_URL = url;
    }
}
