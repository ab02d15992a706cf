package com.dianping.util;

/**
 * Dates and server time: {@link DateUtils}.
 */
public class DateUtil extends DateUtils {
}
