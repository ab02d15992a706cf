/*
 * Controls one download: start, pause, stop and resume it, and read its URL, file name and target
 * file.
 */
package com.dianping.dpdownloader.intf;

import java.io.File;

public interface DownloadTask {
    void start(String downloadExtra);

    void pause();

    void stop(boolean deleteTempFile);

    void resume();

    String downloadUrl();

    String fileName();

    File downloadFile();
}
