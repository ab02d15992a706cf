/*
 * Lets a context supply the business and extra tags that PhotoReport adds.
 */
package com.dianping.imagemanager.utils.monitor;

public interface BusinessInfoProvider {
    String getBusiness();
    String getExtra();
}
