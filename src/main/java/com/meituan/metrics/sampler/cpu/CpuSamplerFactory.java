/*
 * Picks the CPU reader: the /proc/stat reader below API level 26, otherwise the alternative reader
 * only when remote config enables it, else null, which makes CpuSampler.sample do nothing.
 */
package com.meituan.metrics.sampler.cpu;

import android.os.Build;

import com.meituan.metrics.config.MetricsRemoteConfig;
import com.meituan.android.paladin.PaladinResources;

public class CpuSamplerFactory {
    static {
        PaladinResources.register("059220799c50ba0c8a8146c4bbeed33b");
    }

    public static CpuUsageReader create(MetricsRemoteConfig config) {
        if (Build.VERSION.SDK_INT < 26) {
            return new ProcStatCpuReader();
        }

        if (config != null && config.isCpuInnovationEnable()) {
            return new CpuInnovationReader();
        }

        return null;
    }
}
