package com.meituan.android.mrn.monitor;

/**
 * The first-screen time logger of one MRN page: keeps the page's render time monitor.
 */
public class MRNFsTimeLoggerImpl {

    /** Whether the first-screen debug panel shows; its frame callback keeps counting only while it does. */
    public static volatile boolean isDebugPanelOpen;

    private final FsRenderTimeMonitor fsRenderTimeMonitor = new FsRenderTimeMonitor();

    public FsRenderTimeMonitor getFsRenderTimeMonitor() {
        return fsRenderTimeMonitor;
    }
}
