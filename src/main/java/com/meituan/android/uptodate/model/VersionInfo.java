package com.meituan.android.uptodate.model;

import android.support.annotation.Keep;

/**
 * The update server's answer for this app: the newest version it holds, whether this install
 * should update to it, and where its package is. Gson fills the fields by name. A failed check
 * hands back a bare VersionInfo that holds the exception (see CheckVersionTask).
 */
@Keep
public class VersionInfo {
    /** The newest version code the server holds. */
    public int currentVersion;
    /** Whether this install should update to currentVersion. */
    public boolean isUpdated;
    /** 1: the update is forced. */
    public int forceupdate;
    public String changeLog;
    /** Where the package of currentVersion is downloaded from. */
    public String appurl;
    /** The md5 of that package. */
    public String md5;

    public transient Exception exception;
}
