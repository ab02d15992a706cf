package com.meituan.android.common.horn;

/**
 * Stand-in for the maker's Horn remote-configuration SDK (not published): told the configuration
 * of a key. success is false when there is none to give; result is the configuration text.
 */
public interface HornCallback {

    void onChanged(boolean success, String result);
}
