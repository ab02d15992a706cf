package com.meituan.android.common.locate.offline;

import com.meituan.android.common.locate.util.LocationUtils;

import java.io.FileInputStream;

/**
 * Reads the offline position data files: a file starts with its check head (the int
 * OfflineDataDownloader checks, 10440), then the time its data was trained (seconds, a big-endian
 * int), which the next download sends so the server answers only newer data.
 */
public class OfflineSeek {

    /** The train time of the data file, 0 when it cannot be read. */
    public static long getTrainTime(String binFilePath) {
        try (FileInputStream in = new FileInputStream(binFilePath)) {
            byte[] head = new byte[8];
            int read = 0;
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n < 0) {
                    return 0;
                }
                read += n;
            }
            byte[] time = new byte[4];
            System.arraycopy(head, 4, time, 0, 4);
            return LocationUtils.getIntFrom4Ba(time) & 0xffffffffL;
        } catch (Exception e) {
            return 0;
        }
    }
}
