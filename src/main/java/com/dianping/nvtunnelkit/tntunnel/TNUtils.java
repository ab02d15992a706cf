package com.dianping.nvtunnelkit.tntunnel;

import com.dianping.nvtunnelkit.utils.StringUtils;
import com.meituan.android.paladin.b;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class TNUtils {

    static {
        b.a("a2382dc0cd428c193a06f6c11c62c6ea");
    }

    /**
     * Random seed, so ids start at a different point in each process.
     */
    private final static AtomicInteger reqId = new AtomicInteger(new Random(System.nanoTime()).nextInt());

    public static long timestamp() {
        // Milliseconds from the monotonic clock; good for intervals, not wall time.
        return System.nanoTime() / 1000000;
    }

    public static String generateHttpRequestId() {
        // The mask clears the top four bits, so ids are never negative and range from 0 to
        // 268435455. The counter wraps on overflow, and ids repeat after 2^28 calls.
        return Integer.toString((reqId.getAndIncrement() & 0x0FFFFFFF));
    }

    /**
     * simple hash from the last two parts of a dotted ip address.
     *
     * @param ip addresss ip
     * @return 1000 when the address cannot be parsed
     */
    public static int ipHash(String ip) {

        int tmp = 1000;
        try {
            if (!StringUtils.isEmpty(ip)) {
                String unitsIP[] = ip.split("\\.");
                if (unitsIP.length == 4) {
                    tmp = (Integer.parseInt(unitsIP[2]) << 8) + Integer.parseInt(unitsIP[3]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * @return start by 0, then 1, then 1, then 2, then 3, then 5, then 8...
     */
    public static int fibonacciSequence(int n) {
        if (n <= 0) {
            return 0;
        }
        if (n == 1) {
            return 1;
        }
        if (n == 2) {
            return 1;
        }
        // Plain recursion recomputes terms, so cost grows exponentially with n. For example, n = 6
        // gives 8.
        return fibonacciSequence(n - 1) + fibonacciSequence(n - 2);
    }

}
