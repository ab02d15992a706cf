/*
 * Counts request ids up from a random start below 2^30.
 */
package com.dianping.nvnetwork.utn.client;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/** UTN request ids: positive and never 0 (0 means "not sent"). */
public class UtnUtils {
    private static final AtomicInteger next = new AtomicInteger(new Random(System.nanoTime()).nextInt() & 0x3fffffff);

    public static int generateHttpRequestId() {
        int id;
        do {
            // Sign bit masked after wraparound, e.g. 0x80000005 yields 5; a 0 draws again.
            id = next.getAndIncrement() & 0x7fffffff;
        } while (id == 0);
        return id;
    }
}
