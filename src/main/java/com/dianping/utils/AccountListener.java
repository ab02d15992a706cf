/*
 * Contract for asking whether a user is logged in and for opening login.
 */
package com.dianping.utils;

public interface AccountListener {

    public void gotoLogin();

    public boolean isLogined();
}
