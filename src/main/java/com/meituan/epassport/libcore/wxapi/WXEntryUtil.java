/*
 * Turns a WeChat auth result into a local broadcast with action "weixinlogin", which carries the
 * auth code under "code" and a result value under "result". wxOnResp handles a response from the
 * WeChat SDK, while wxAuthFinish sends the same broadcast for a code already in hand. Because
 * LocalBroadcastManager is used, only receivers in this app's process get the broadcast.
 */
package com.meituan.epassport.libcore.wxapi;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * 微信和支付宝与应用之间  相连的桥梁
 * 如果需要使用 第三方登录 请透传回来的结果
 */

public class WXEntryUtil {
    public static final int WEIXIN = 1;
    public static final int ZHIFUBAO = 2;
    public static final String WEIXIN_LOGIN_ACTION = "weixinlogin";
    public static final String EXTRA_RESULT = "result";
    public static final String LOGIN_CODE = "code";

    static {
        b.a("4161121ad4ce618a06ec74762cd05aee");
    }

    public static void wxOnResp(Context context,BaseResp resp) {
        // Denied, cancelled and any other non-OK codes send nothing, so listeners never hear about
        // those outcomes.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            case BaseResp.ErrCode.ERR_OK:
                Intent intent = new Intent();
                intent.setAction(WEIXIN_LOGIN_ACTION);
                // An OK response that is not a SendAuth.Resp is still broadcast, but without a
                // code extra.
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    intent.putExtra(LOGIN_CODE, authResp.code);
                }
                // In this branch the value is always ERR_OK.
                intent.putExtra(EXTRA_RESULT, resp.errCode);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    public static void wxAuthFinish(Context context,String code) {
        // A null or empty code sends no broadcast at all.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(WEIXIN_LOGIN_ACTION);
        intent.putExtra(LOGIN_CODE, code);
        // 0 marks success, the same value wxOnResp sends for ERR_OK, so receivers can treat both
        // paths alike.
        intent.putExtra(EXTRA_RESULT, 0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
