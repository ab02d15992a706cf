package com.dianping.agentsdk.framework;

/**
 * A page tab's preload request in flight, as `gcoptimize/PreLoadMapiManager` keeps it per tab type
 * (the name its caller uses; no file of any version names its members, and no caller reads one).
 */
public class am {
}
