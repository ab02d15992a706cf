/*
 * Sends a WeChat login outcome as a local broadcast with action weixinlogin, carrying the result
 * and code extras that WXLoginReceiver reads. sendWXResult forwards only successful SDK responses,
 * and sendAuthCode builds the same broadcast from a bare code.
 */
package com.meituan.epassport.libcore.wxapi;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXResultSender {

    static {
        PaladinResources.register("4161121ad4ce618a06ec74762cd05aee");
    }

    //发送微信登录结果的广播
    public static void sendWXResult(Context context, BaseResp resp) {
        // Only ERR_OK produces a broadcast; cancelled or failed responses send nothing, so the
        // receiver never hears about them.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //微信登录成功
                Intent intent = new Intent();
                intent.setAction("weixinlogin");
                // A successful response that is not a SendAuth.Resp is sent without a code, and
                // WXLoginReceiver reports that as a cancellation.
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp resp2 = (SendAuth.Resp) resp;
                    intent.putExtra("code", resp2.code);
                }
                intent.putExtra("result", resp.errCode);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    public static void sendAuthCode(Context context, String code) {
        // A null or empty code sends nothing at all, rather than a broadcast the receiver would
        // treat as cancelled.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("weixinlogin");
        intent.putExtra("code", code);
        intent.putExtra("result", BaseResp.ErrCode.ERR_OK);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
