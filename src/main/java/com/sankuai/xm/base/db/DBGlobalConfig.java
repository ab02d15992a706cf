package com.sankuai.xm.base.db;

/**
 * The IM databases' settings as a whole; Options is the set of them an SDK config hands over.
 */
public class DBGlobalConfig {
    public static class Options {
    }
}
