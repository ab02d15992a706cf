/*
 * Integer codes from the server's error responses that the captcha and verification providers
 * switch on. Of these, only 2001, 2003 and 2004 open the image captcha dialog, while those three
 * plus 2010, 2017 and 2019 go to Yoda when a request code or captcha token is present.
 */
package com.meituan.epassport.core.error;

import com.meituan.android.paladin.b;

public class RiskCode {

    public static final int LOGIN_ERROR = 1001;//登录错误


    public static final int ACCOUNT_IS_LOCK = 1006;//账号被锁

    public static final int ACCOUNT_NOT_BIND_MOBILE = 1007;//未绑定手机号



    /**
     * 需要通过yoda进行验证
     */
    public static final int NEED_VERIFY = 2019;



    public static final int NEED_CAPTCHA_VERIFY = 2001; //登录模块图片验证码请求

    /**
     * 这个是需要滑动验证
     */
    public static final int NEED_SLIDER_VERIFY = 2017;

    public static final int NEED_SMSCODE_VERIFY = 2002;//帐号需要填入短信验证码

    public static final int CAPTCHA_NOT_VALID = 2003;//验证码参数不存在或者认证信息错误

    public static final int CAPTCHA_NOT_CORRECT = 2004;//图片验证码，请重新输入！

    public static final int VERIFY_EXPIRED = 2010;//认证过程中心跳已过期

    public static final int RISK_REFUSED = 2015;//风控拒绝

    static {
        b.a("a780c73abd8cabc065c300f3a5cb049f");
    }

}
