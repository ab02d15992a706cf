package com.dianping.dputils;

/**
 * The app's preference values: {@link com.dianping.utils.PreferencesUtils}.
 */
public class PreferencesUtils extends com.dianping.utils.PreferencesUtils {
}
