package com.dianping.nvnetwork.tunnel;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request ids and the address figure that the tunnel reports.
 */
public class TunnelUtils {

    private static final AtomicInteger requestId = new AtomicInteger(new Random(System.nanoTime()).nextInt());

    /** A new request id: a non-negative number, unique within the run. */
    public static String generateHttpRequestId() {
        return Integer.toString(requestId.getAndIncrement() & 0x0FFFFFFF);
    }

    /** A positive number standing for an address (1..100000), so reports can tell servers apart. */
    public static int ipHash(String ip) {
        if (ip == null) {
            return 1;
        }
        return (ip.hashCode() & 0x7fffffff) % 100000 + 1;
    }
}
