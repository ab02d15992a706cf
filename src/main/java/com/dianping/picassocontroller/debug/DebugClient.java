package com.dianping.picassocontroller.debug;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Connects a page opened for live loading to the developer's server: a "http://host[:port]" server
 * is reached on that host (the live-load socket's own port when none is given); any other value is
 * a token for the authenticated live-load server.
 */
public class DebugClient {

    private static final DebugClient INSTANCE = new DebugClient();

    private String server;

    public static DebugClient getInstance() {
        return INSTANCE;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void connect() {
        if (TextUtils.isEmpty(server)) {
            return;
        }
        LiveLoadWebSocketClient client = LiveLoadWebSocketClient.getInstance();
        if (server.startsWith("http://")) {
            Uri uri = Uri.parse(server);
            client.startWebSocketWithParams(uri.getHost(), uri.getPort() > 0 ? String.valueOf(uri.getPort()) : client.getSocketPort());
        } else {
            client.setToken(server);
            client.startWebSocketWithParams(null, client.getSocketPort());
        }
    }
}
