package com.sankuai.xm.login.util;

import java.net.InetAddress;

/**
 * Resolves a host name when run (on a thread of the caller's), so the caller can wait for it with
 * a time limit; get gives the addresses, null until resolved or when resolving failed.
 */
public class DNSResolver implements Runnable {
    private final String host;
    private volatile InetAddress[] addresses;

    public DNSResolver(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (Exception e) {
            addresses = null;
        }
    }

    public InetAddress[] get() {
        return addresses;
    }
}
