package com.dianping.agentsdk.framework;

/**
 * A page tab's preload request in flight, as `gcoptimize/PreLoadMapiManager` keeps it per tab type
 * (no file of any version names its members, and no caller reads one).
 */
public class PendingPreloadRequest {
}
