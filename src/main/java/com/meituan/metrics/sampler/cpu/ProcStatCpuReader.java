/*
 * Computes this process's share of total CPU time by reading the system-wide tick line from
 * /proc/stat and this process's ticks from /proc/self/stat, then comparing both against the totals
 * kept from the previous call. Each call replaces the stored baseline, so results depend on call
 * order.
 */
package com.meituan.metrics.sampler.cpu;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.common.utils.CloseUtils;

class ProcStatCpuReader implements CpuUsageReader {
    private long lastTotalTicks;
    private long lastProcessTicks;

    static {
        PaladinResources.register("ca9920d4c8e4ad46dd9c1e2d018dff6e");
    }

    public ProcStatCpuReader() {
        lastTotalTicks = 0;
        lastProcessTicks = 0;
    }

    @Override
    public double readUsage() throws Throwable {
        double usage;
        BufferedReader procStatReader = null;
        BufferedReader pidStatReader = null;
        try {
            procStatReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String cpuLine = procStatReader.readLine();
            // An empty /proc/stat yields -1 before the second file is opened.
            if (cpuLine == null) return -1;
            pidStatReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/stat")), 1000);
            String pidLine = pidStatReader.readLine();
            usage = computeUsage(cpuLine, pidLine);
        } finally {
            CloseUtils.closeQuietly(procStatReader);
            CloseUtils.closeQuietly(pidStatReader);
        }
        return usage;
    }

    // Process CPU share in percent since the previous call; 0 on the first call, -1 on bad input
    private long computeUsage(String procStatLine, String pidStatLine) {
        // The line begins with "cpu" followed by two spaces, so splitting on one space leaves an
        // empty token at index 1 and the tick counters start at index 2; indices 2 to 8 are
        // summed.
        final String[] splitCpuPart = procStatLine.split(" ");
        if (splitCpuPart.length < 9) return -1;
        long currentTotalTicks = Long.parseLong(splitCpuPart[2]) + Long.parseLong(splitCpuPart[3]) + Long.parseLong(splitCpuPart[4]) + Long.parseLong(splitCpuPart[5]) + Long.parseLong(splitCpuPart[6]) + Long.parseLong(splitCpuPart[7]) + Long.parseLong(splitCpuPart[8]);

        final String[] splitPidPart = pidStatLine.split(" ");
        if (splitPidPart.length < 17) return -1;
        // Indices 13 to 16 are the user and system times of the process and of its waited-for
        // children.
        long currentProcessTicks = Long.parseLong(splitPidPart[13]) + Long.parseLong(splitPidPart[14]) + Long.parseLong(splitPidPart[15]) + Long.parseLong(splitPidPart[16]);

        long usedCpuPercent = 0L;
        // A zero baseline means no earlier call, so the first result is 0; e.g. totals 1000 then
        // 1200 and process ticks 50 then 70 give 20 * 100 / 200 = 10 percent, truncated by long
        // division.
        if (lastTotalTicks != 0) {
            long diffTotalTicks = currentTotalTicks - lastTotalTicks;
            if (diffTotalTicks > 0) {
                usedCpuPercent = (currentProcessTicks - lastProcessTicks) * 100L / diffTotalTicks;
            } else {
                usedCpuPercent = -1L;
            }
        }

        lastTotalTicks = currentTotalTicks;
        lastProcessTicks = currentProcessTicks;
        return usedCpuPercent;
    }
}
