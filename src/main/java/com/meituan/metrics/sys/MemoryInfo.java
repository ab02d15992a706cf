/*
 * Reports memory figures as strings: the VM heap limit from Runtime.maxMemory() and total device
 * RAM parsed from the first line of /proc/meminfo. Both results live in static fields, so the
 * first non-empty value is shared by every instance and reused. "N/A" is non-empty, so a failed
 * read is cached in the same way. The Context parameters are passed along but never read.
 */
package com.meituan.metrics.sys;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;

public class MemoryInfo {

    /**
     * Static, so one cached value serves all MemoryInfo instances for the process.
     */
    private static String totalMemory, maxHeapSize;

    static {
        com.meituan.android.paladin.b.a("0722723bfb59695e16bac69780fce49e");
    }

    public String getMaxHeapSize(Context context) {
        if (TextUtils.isEmpty(maxHeapSize)) {
            maxHeapSize = getRuntimeMaxMemory(context) + "";
        }
        return maxHeapSize;
    }

    public String getTotalMemory(Context context) {
        if (TextUtils.isEmpty(totalMemory)) {
            totalMemory = loadTotalMemory(context) + "";
        }
        return totalMemory;
    }

    private String loadTotalMemory(Context context) {
        String totalMemory = readTotalMemoryFromProc(context);
        return totalMemory;
    }

    /**
     * heapsize
     */
    private String getRuntimeMaxMemory(Context context) {
        // Bytes, as returned by Runtime.maxMemory().
        return Runtime.getRuntime().maxMemory() + "";
    }

    /**
     * 读取内存文件取出内存大小，文件中单位是KB，返回字节数
     */
    public String readTotalMemoryFromProc(Context context) {

        long availableBytes = -1;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(fileReader, 8192);
            String mTotal = localBufferedReader.readLine();
            // A first line such as "MemTotal:   3809112 kB" splits into "MemTotal:", "3809112" and
            // "kB", so index 1 holds the size in KB.
            String[] ruptures = mTotal.split("\\s+");
            for (String key : ruptures) {
                // Logs each token, using the whole line as the tag.
                Log.i(mTotal, key + "\t");
            }
            if (!TextUtils.isEmpty(ruptures[1])) {
                // For example, 3809112 × 1024 = 3900530688 bytes; a non-numeric token raises
                // NumberFormatException to the caller.
                availableBytes = new BigDecimal(ruptures[1]).multiply(new BigDecimal(1024)).longValue();
            } else {
                return "N/A";
            }
            localBufferedReader.close();
            fileReader.close();
        } catch (IOException e) {
            return "N/A";
        }

        return availableBytes + "";
    }

}
