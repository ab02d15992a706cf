package com.meituan.android.mrn.config;

/**
 * Which MRN metrics indicators are reported: the app provider decides per indicator type.
 */
public class MRNReportHornConfig {

    public static boolean needReportIndicator(String indicator) {
        return AppProvider.instance().needReportIndicator(indicator);
    }
}
