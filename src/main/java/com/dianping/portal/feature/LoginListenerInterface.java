/*
 * Single callback that receives the login state as a boolean through onLogin.
 */
package com.dianping.portal.feature;

public interface LoginListenerInterface {

    public void onLogin(boolean loggedIn);
}
