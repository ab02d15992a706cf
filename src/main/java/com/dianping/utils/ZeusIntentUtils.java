package com.dianping.utils;

/**
 * Opens pages by URL, under the web container's older name: {@link TitansIntentUtils}.
 */
public class ZeusIntentUtils extends TitansIntentUtils {
}
