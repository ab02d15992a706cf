/*
 * Login contract: start login, log out, query the login state, and read the current CommonUser and
 * a token string.
 */
package com.dianping.portal.feature;

import com.dianping.portal.model.CommonUser;

public interface LoginProviderInterface {

    public void gotoLogin();

    public void logout();

    public boolean isLogin();

    public CommonUser getUser();

    public String getToken();


}
