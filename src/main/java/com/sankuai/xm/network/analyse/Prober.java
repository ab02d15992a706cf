package com.sankuai.xm.network.analyse;

import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;

/**
 * Probes whether the device is on a network and tells its listener: 0 when it is, -1 when the
 * platform reports no network.
 */
public class Prober {
    private final ProbeListener listener;

    public Prober(ProbeListener listener) {
        this.listener = listener;
    }

    public void startProbe() {
        listener.onProbeResult(PlatformHelperWrapper.getInstance().getNetworkType() != 0 ? 0 : -1);
    }

    public interface ProbeListener {
        void onProbeResult(int netState);
    }
}
