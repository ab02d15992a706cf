/*
 * Reports the current process's CPU usage as a string by running one "top" snapshot filtered to
 * this process id and dividing a field of its row by the core count. The core count is taken once,
 * at construction, from the sysfs CPU directory. An empty string comes back when no row matches,
 * the row has fewer than 12 fields, or an I/O error occurs.
 */
package com.meituan.android.mrn.debug.websocket.message;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;

public class CPUParameter implements BasicParameter {
    private static final int NUMBER_TWELVE = 12;
    private static final int NUMBER_EIGHT = 8;
    private static final int NUMBER_THREE = 3;

    private int cpuCounts = 1;

    static {
        PaladinResources.register("f1d874b8cd3f50739787c8f86bc70be0");
    }

    public CPUParameter() {
        cpuCounts = getCpuCounts();
    }

    @Override
    public String getValue() {
        BufferedReader reader = null;
        Process process = null;
        String line;

        try {
            process = Runtime.getRuntime().exec("top -n 1 -p " + android.os.Process.myPid());
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            // 查找当前进程所在的行
            while ((line = reader.readLine()) != null) {
                // A row matches when its first whitespace-separated token equals this process id;
                // if none matches, the loop ends with line null.
                if (line.trim().split("\\s+")[0].equals(android.os.Process.myPid() + "")) {
                    break;
                }
            }
            if (line == null) {
                return "";
            }
            line = line.trim();
            String[] tmpArray = line.split("\\s+");
            if (tmpArray.length < NUMBER_TWELVE) {
                return "";
            }
            // Takes the field at index 8, truncates it to int, then integer-divides by the core
            // count: "37.5" on 4 cores gives 37 / 4 = 9.
            String result = String.valueOf((int) Double.parseDouble(tmpArray[NUMBER_EIGHT]) / cpuCounts);
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
            if (process != null) {
                process.destroy();
            }
        }
        return "";
    }

    private int getCpuCounts() {
        File dir = new File("/sys/devices/system/cpu/");

        int cores = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                boolean isCPU = false;
                // Accepts "cpu" followed only by digits, such as "cpu0" or "cpu12", but not
                // "cpufreq"; a bare "cpu" passes too, since the digit loop then runs zero times.
                if (name.startsWith("cpu")) {
                    for (int i = NUMBER_THREE; i < name.length(); i++) {
                        if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                            return false;
                        }
                    }
                    isCPU = true;
                }
                return isCPU;
            }
        }).length;

        // Falling back to 1 keeps the division in getValue from dividing by zero.
        if (0 == cores) {
            cores = 1;
        }
        return cores;
    }
}
