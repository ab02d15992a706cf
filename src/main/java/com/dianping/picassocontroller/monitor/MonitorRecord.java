package com.dianping.picassocontroller.monitor;

/**
 * The record of an imported Picasso input's layout, which its input keeps from its making; no
 * step of it is timed yet.
 */
public class MonitorRecord {
}
