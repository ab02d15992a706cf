package com.dianping.agentsdk.framework;

/**
 * How a row's dividers are drawn, as a cell describes them.
 */
public class DividerInfo {
}
