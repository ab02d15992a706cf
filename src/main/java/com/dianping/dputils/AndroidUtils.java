package com.dianping.dputils;

/**
 * The app and device helpers under the name the debug screens use: {@link com.dianping.utils.AndroidUtils}.
 */
public class AndroidUtils extends com.dianping.utils.AndroidUtils {
}
