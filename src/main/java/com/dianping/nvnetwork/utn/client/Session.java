package com.dianping.nvnetwork.utn.client;

import com.dianping.nvnetwork.utn.HttpRequest;
import com.dianping.nvnetwork.utn.ResponseChain;

import java.net.SocketAddress;

/**
 * One UTN request under way: the server it went to, its blocks received so far and its state
 * (0 sending, 1 sent, 4 answered, -1 failed, -2 no answer began in time, -3 the answer did not
 * complete in time).
 */
public class Session {
    public final SocketAddress server;
    public final HttpRequest req;
    public final ResponseChain respChain = new ResponseChain();
    public volatile int status;
    Runnable timeout;

    public Session(SocketAddress server, HttpRequest req) {
        this.server = server;
        this.req = req;
    }

    @Override
    public String toString() {
        return "utn session " + req.requestId + " to " + server + " status " + status;
    }
}
