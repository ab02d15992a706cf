/*
 * Lists the four preload states: default, loading, success, fail.
 */
package com.dianping.gcoptimize;

public enum PreLoadMapiStatus {
    Default,
    Loading,
    Success,
    Fail
}
