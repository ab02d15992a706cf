package com.meituan.android.mrn.config;

import java.util.Map;

/**
 * Extra query parameters the host app adds to MRN's bundle update checks.
 */
public interface IMRNUpdateProvider {

    Map<String, String> getQueryMap();
}
