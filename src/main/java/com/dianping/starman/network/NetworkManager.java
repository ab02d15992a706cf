package com.dianping.starman.network;

import com.dianping.starman.action.Connection2;

/**
 * Hands out one new HttpConnection for each download request.
 */
public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public Connection2 createConnection(String url) {
        return new HttpConnection(url);
    }
}
