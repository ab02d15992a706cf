/*
 * Contract for one provider login: ssoLogin starts it, and callback receives the activity result
 * that the host passes along afterwards.
 */
package com.dianping.sso;

import android.app.Activity;
import android.content.Intent;

/**
 * 做第三方的授权的接口
 */
public interface IThirdSSOLogin {

    /**
     * Each provider constant is a distinct single bit.
     */
    int FEED_SINA_WEIBO = 0x0001;
    int FEED_ALIPAY = 0x0010;
    int FEED_QZONE = 0x0020;
    int FEED_WEIXIN = 0x0040;
    int FEED_XIAOMI = 0x0080;
    int FEED_MEIZU = 0x0100;

    /**
     * 组装参数，调用第三方授权
     */
    public void ssoLogin(String url, Activity activity, ILogininListener listener);

    /**
     * 当第三方授权结束后，会回调到这个方法
     * 
     * @param requestCode
     *            请求码
     * @param resultCode
     *            结果码
     * @param data
     *            传回去的参数
     */
    public void callback(int requestCode, int resultCode, Intent data);
}
