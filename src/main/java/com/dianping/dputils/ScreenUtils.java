package com.dianping.dputils;

/**
 * The screen's size: {@link com.dianping.util.ViewUtils}.
 */
public class ScreenUtils extends com.dianping.util.ViewUtils {
}
