// Stand-in for the maker's Efte web container SDK (com.dianping.efte.EfteCore): the container's
// settings. Pages reach native methods through "efte://_?method=...&args=...&callbackId=..."; a
// screen opens an Efte page by the "dpmer://efteweb" url.
package com.dianping.efte;

import java.io.File;

public class EfteCore {
    private static final EfteCore INSTANCE = new EfteCore();

    public static EfteCore getInstance() {
        return INSTANCE;
    }

    public boolean isDebug() {
        return false;
    }

    public String charsetName() {
        return "utf-8";
    }

    public String efteJsSchemaPrefix() {
        return "efte://_";
    }

    public String efteWebActivityUrlSchema() {
        return "dpmer://efteweb";
    }

    /** Whether an outside http link opens in a new screen rather than in the page. */
    public boolean forceHttpUrlOpenByNewActivity() {
        return false;
    }

    /** Where a debug build keeps its local pages; none here. */
    public File debugEfteHtmlFileDir() {
        return null;
    }

    public String debugRootUrl() {
        return null;
    }

    /** The app name the host gives its package update check; no host sets one here. */
    public String appName() {
        return null;
    }

    /** The package update server the host names; none here, so a check ends at its bad-url path. */
    public String appUpdateUrl() {
        return null;
    }

    /** Told when a package update check has unpacked its packages; the stand-in keeps no state to refresh. */
    public void onAppUpdateComplete() {
    }
}
