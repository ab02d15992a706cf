package com.dianping.utils;

/**
 * The DS name of {@link com.dianping.util.Log}: same level and output.
 */
public class DSLog extends com.dianping.util.Log {
}
