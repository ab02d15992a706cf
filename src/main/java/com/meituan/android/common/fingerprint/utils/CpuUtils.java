/*
 * Computes CPU load from two snapshots of the aggregate line of /proc/stat, kept in static fields.
 * Each getCpuUsage call reads a new snapshot, shifts the previous one into the before fields when
 * enough ticks have passed, and returns used over total ticks between the two.
 */
package com.meituan.android.common.fingerprint.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CpuUtils {

    private static long usedCpuBefore;

    private static long usedCpuAfter;

    private static long totalCpuBefore;

    private static long totalCpuAfter;

    private static final int MIN_CPU_DIFF = 100;

    private static void updateCpuTime() {

        BufferedReader cpuReader = null;
        try {
            cpuReader = new BufferedReader(new FileReader("/proc/stat"));
            String line = cpuReader.readLine();
            // The line starts "cpu" plus two spaces, so splitting on one space leaves an empty
            // element at index 1 and user lands at index 2.
            String[] cpuInfos = line.split(" ");

            long user = Long.parseLong(cpuInfos[2]);
            long nice = Long.parseLong(cpuInfos[3]);
            long system = Long.parseLong(cpuInfos[4]);
            long idle = Long.parseLong(cpuInfos[5]);

            long iowait = Long.parseLong(cpuInfos[6]);
            long irq = Long.parseLong(cpuInfos[7]);
            long softirq = Long.parseLong(cpuInfos[8]);

            long totalCpu = user + nice + system + idle + iowait + irq + softirq;

            // Every field except idle counts as used, iowait included.
            long usedCpu = totalCpu - idle;

            // A snapshot is kept only when both total and used moved by more than 100 ticks;
            // otherwise the previous pair stays and the last interval is reported again.
            if (totalCpu - totalCpuAfter > MIN_CPU_DIFF && usedCpu - usedCpuAfter > MIN_CPU_DIFF) {

                totalCpuBefore = totalCpuAfter;
                usedCpuBefore = usedCpuAfter;

                totalCpuAfter = totalCpu;
                usedCpuAfter = usedCpu;
            }
        } catch (Throwable e) {
        } finally {
            if (cpuReader != null) {
                try {
                    cpuReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 返回最近两次读取CPU的间隔之间的CPU占用率
     */
    public static double getCpuUsage() {
        updateCpuTime();
        double cpuUsed = usedCpuAfter - usedCpuBefore;
        double totalCpu = totalCpuAfter - totalCpuBefore;
        if (totalCpu <= MIN_CPU_DIFF) {
            return 0D;
        }
        // E.g. used 4000→4600 and total 10000→11000 give 600/1000 = 0.6; the first call compares
        // against zeros, giving the ratio since boot.
        return cpuUsed / totalCpu;
    }
}
