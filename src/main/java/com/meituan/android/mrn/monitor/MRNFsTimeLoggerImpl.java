package com.meituan.android.mrn.monitor;

/**
 * The first-screen time logger of one MRN page: keeps the page's render time monitor.
 */
public class MRNFsTimeLoggerImpl {

    private final FsRenderTimeMonitor fsRenderTimeMonitor = new FsRenderTimeMonitor();

    public FsRenderTimeMonitor getFsRenderTimeMonitor() {
        return fsRenderTimeMonitor;
    }
}
