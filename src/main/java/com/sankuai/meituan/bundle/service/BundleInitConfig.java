package com.sankuai.meituan.bundle.service;

/**
 * A business's download settings for BundleService.init: downloadTimeout is the network timeout
 * in milliseconds (0: the platform's), b_3 a switch the installer turns on.
 */
public class BundleInitConfig {
    public int downloadTimeout;
    public boolean b_3;
}
