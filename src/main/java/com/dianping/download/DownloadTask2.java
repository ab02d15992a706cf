/*
 * Interface for a download task: checksum, readiness flag, target file, and start/stop control.
 */
package com.dianping.download;

import java.io.File;

public interface DownloadTask2 {
    String getChecksum();

    void setChecksum(String checksum);

    void setReady(boolean ready);

    File getFile();

    void start();

    void stop();
}
