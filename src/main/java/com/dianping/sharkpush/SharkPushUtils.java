/*
 * Helpers for the push code: a process-wide id sequence, big-endian conversions between byte
 * arrays and numbers, a 16-bit command hash, and result logging to the monitor service and network
 * log.
 */
package com.dianping.sharkpush;

import com.dianping.networklog.NetworkLog;
import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.util.Logger;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

class SharkPushUtils {

    /**
     * Seeded from a random int, so the first id differs between runs.
     */
    private static final AtomicInteger sequence = new AtomicInteger(new Random(System.nanoTime()).nextInt());

    public static int nextId() {
        // Atomic, so concurrent callers get distinct ids; past Integer.MAX_VALUE the sequence
        // wraps to negative values.
        return sequence.getAndIncrement();
    }

    /**
     * Reads the first eight bytes most significant first and needs at least eight;
     * {0,0,0,0,0,0,1,2} gives 258.
     */
    public static long bytesToLong(byte[] b) {
        long s = 0L;
        for(int i = 0; i < 8; ++i) {
            long s0 = (long)(b[i] & 255);
            s = s << 8 | s0;
        }

        return s;
    }

    public static int bytesToInt(byte[] b) {
        // Masking with 255 stops sign extension; {0,0,1,2} gives 258 and needs at least four
        // bytes.
        int val = (b[0] & 255) << 24 | (b[1] & 255) << 16 | (b[2] & 255) << 8 | b[3] & 255;
        return val;
    }

    public static byte[] longToBytes(long v) {
        byte[] b = new byte[8];

        // Fills from the last index, so the lowest byte lands at the end and bytesToLong reverses
        // this exactly.
        for(int i = b.length - 1; i >= 0; --i) {
            b[i] = (byte)((int)(255L & v));
            v >>= 8;
        }

        return b;
    }

    public static char bytesToChar(byte[] b) {
        return (char)((b[0] & 255) << 8 | b[1] & 255);
    }

    public static int hashString(String cmd){
        int h = cmd.hashCode();
        // XORs the high half of the hash into the low half; >>> keeps the result in 0 to 65535
        // even for negative hashes, so 0x00010002 gives 3.
        return (h >>> 16) ^ (h & 0xFFFF);
    }

    public static void reportResult(String command, int result, int responseTime) {
        if (NetworkConfig.getMonitorService() != null) {
            // Sent only when a monitor service is set; the log line below is written either way.
            NetworkConfig.getMonitorService().pv3(0L, command, 0, 2, result, 0, 0, responseTime, null, 1);
        }
        NetworkLog.log("SharkPushService-->"+ command +" code:"+ result + " responseTime:" + responseTime, 11);
    }

    public static void reportResultWithExtra(String command, int result, String extra, int responseTime) {
        if (NetworkConfig.getMonitorService() != null) {
            NetworkConfig.getMonitorService().pv4(0L, command, 0, 2, result, 0, 0, responseTime, null, extra, 1);
        }
        NetworkLog.log("SharkPushService-->"+ command +" code:"+ result + " extra:"+ extra +" responseTime:" + responseTime, 11);
    }

    public static void logMessage(String tag, String message) {
        if (SharkPushClient.debug) {
            Logger.debug(tag + ":" + message);
        }
        NetworkLog.log(tag + ":" + message, 11);
    }
}
