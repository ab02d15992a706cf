/*
 * Supplies three strings, named for clearing the cache, logging out and switching accounts.
 */
package com.dianping.utils;

public interface IntentParameter {

	String getClearCache();

	String getLogout();

	String getSwitchAccount();
}
