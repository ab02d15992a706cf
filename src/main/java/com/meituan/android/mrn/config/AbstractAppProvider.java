package com.meituan.android.mrn.config;

/**
 * Base for app providers that report the MRN version this SDK is.
 */
public abstract class AbstractAppProvider implements IAppProvider {

    public static final String MRN_VERSION = "1.17.15.5";

    @Override
    public String getMRNVersion() {
        return MRN_VERSION;
    }
}
