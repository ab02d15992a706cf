/*
 * Static helpers for tunnel timing and request ids.
 */
package com.dianping.nvtunnelkit.tntunnel;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class TunnelUtils {

    static {
        com.meituan.android.paladin.b.a("a2382dc0cd428c193a06f6c11c62c6ea");
    }

    /**
     * Starts at a random value seeded from nanoTime, so the first id differs between runs.
     */
    private static final AtomicInteger requestIdCounter = new AtomicInteger((new Random(System.nanoTime())).nextInt());

    /**
     * Monotonic milliseconds from nanoTime, suited to measuring durations, not a wall-clock time.
     */
    public static long nowMillis(){
        return System.nanoTime() / (1000 * 1000);
    }

    public static String generateRequestId(){
        // The mask keeps the low 28 bits, so ids are never negative and at most 268435455; a
        // counter of -1 yields "268435455".
        int requestId = requestIdCounter.getAndIncrement() & 0x0FFFFFFF;
        return Integer.toString(requestId);
    }

    //获取第n个斐波那切数
    public static int fibonacci(int n){
        // Any n at or below 0 gives 0; fibonacci(5) recurses down to 5.
        if(n <= 0){return 0;}
        if(n == 1){return 1;}
        if(n == 2){return 1;}
        return fibonacci(n-1) + fibonacci(n-2);
    }
}
