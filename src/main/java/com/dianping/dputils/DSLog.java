package com.dianping.dputils;

/**
 * The DS name of {@link com.dianping.util.Log}: same level and output.
 */
public class DSLog extends com.dianping.util.Log {
}
