/*
 * Picks the login class from the prefix of a dianping URL. A URL with no matching prefix returns
 * null, and a null URL throws NullPointerException.
 */
package com.dianping.sso;

import com.dianping.base.sso.MeizuSSOLogin;

/**
 * 负责创建第三方授权类的
 */
public class ThirdSSOLoginFactory {

    public static IThirdSSOLogin ssoLogin(final String url) {
        if (url.startsWith("dianping://sinassologin")) {
            return new SinaSSOLogin();
        } else if (url.startsWith("dianping://wxssologin")) {
            return new WXSSOLogin();
        } else if (url.startsWith("dianping://qzonessologin")) {
            return new QQSSOLogin();
        } else if (url.startsWith("dianping://meizussologin")) {
            return new MeizuSSOLogin();
        }
        return null;
    }
}
