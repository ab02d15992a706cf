package com.meituan.android.mrn.config;

/**
 * MRN's first-meaningful-paint settings from Horn. Nothing reads a setting yet: the start-up check
 * only names the class as a dependency.
 */
public final class MRNFmpHornConfig {

    private MRNFmpHornConfig() {
    }
}
