package com.meituan.android.common.locate.reporter.trackoffline.io;

import java.io.File;

/**
 * One record to store: StoreManager hands it the file to append to (under its lock); true when
 * the record was written, which counts it in that file.
 */
public interface ContentRecorder {

    boolean onFileAvailable(File file);
}
