/*
 * type carries an IThirdSSOLogin FEED_ constant that names the provider.
 */
package com.dianping.sso;

/**
 * 登陆授权的回调
 */
public interface ILogininListener {

    public void onSSOLoginSucceed(int type, Object value);

    public void onSSOLoginFailed(int type);

    public void onSSOLoginCancel(int type);
}
