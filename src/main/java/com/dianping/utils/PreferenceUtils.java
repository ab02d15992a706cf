package com.dianping.utils;

/**
 * The app's preference values under the name the printer code uses: {@link PreferencesUtils}.
 */
public class PreferenceUtils extends PreferencesUtils {
}
