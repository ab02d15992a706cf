/*
 * Sends broadcasts, limited to this package, for push messages. A static table maps business-type
 * codes from a url's m parameter to broadcast action names, and addActionToMap can add or replace
 * entries. The deprecated four-argument handler sends the mapped action with the url, tips, title
 * and message id, but only when the url's t parameter is "1". The one-argument handler always
 * sends a fixed sound action carrying a sound name. One shared instance holds the application
 * context used to send.
 */
package com.dianping.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.app.NovaApplication;
import com.meituan.android.paladin.b;

import java.util.HashMap;

public class PushMessageHandlerHelper {
    private Context mContext;

    /**
     * Filled in the static block when the class loads. Several codes can share one action; for
     * example, 2095 and 2035 both map to the YDDD action.
     */
    private static HashMap<String, String> hashMap = null;

    static {
        b.a("715adba13b714eee0532a9f492531ac1");
        hashMap = new HashMap<String, String>();
        hashMap.put("7", "com.dianping.dpmerchant.action.push.WAIMAIVIDEO");
        hashMap.put("11", "com.dianping.dpmerchant.action.push.SHANGVIDEO");
        hashMap.put("390", "com.dianping.dpmerchant.action.push.DC");
        hashMap.put("107", "com.dianping.dpmerchant.action.push.KTV");
        hashMap.put("105", "com.dianping.dpmerchant.action.push.BEAUTY");
        hashMap.put("102", "com.dianping.dpmerchant.action.push.KOUBEI.GOOD");
        hashMap.put("103", "com.dianping.dpmerchant.action.push.KOUBEI.BAD");
        hashMap.put("109", "com.dianping.dpmerchant.action.push.JSDD");
        hashMap.put("113", "com.dianping.dpmerchant.action.push.XXYL");
        hashMap.put("2095", "com.dianping.dpmerchant.action.push.YDDD");
        hashMap.put("2094", "com.dianping.dpmerchant.action.push.YDTD");
        hashMap.put("2035", "com.dianping.dpmerchant.action.push.YDDD");//移动电单
        hashMap.put("124", "com.dianping.dpmerchant.action.push.XXYLBOOKING");
        hashMap.put("10002", "com.dianping.dpmerchant.action.push.FLOWER");
        hashMap.put("10003", "com.dianping.dpmerchant.action.push.SCANCODEPAY");
        hashMap.put("125", "com.dianping.dpmerchant.action.push.CHIKE");
        hashMap.put("370", "com.dianping.dpmerchant.action.push.FITNESS");
        hashMap.put("2021", "com.dianpin.demerchant.action.push.QDSK");
        hashMap.put("2027", "com.dianpin.demerchant.action.push.PET");
        hashMap.put("17001", "com.dianping.demerchant.action.push.PARROT");
        hashMap.put("2050", "com.dianping.dpmerchant.action.push.DSZDJD");
        hashMap.put("2051", "com.dianping.dpmerchant.action.push.DSTKSQ");
        hashMap.put("2084", "com.dianping.dpmerchant.action.push.YMZX");
        hashMap.put("2132", "com.dianping.dpmerchant.action.push.AXM");
        hashMap.put("1007043", "com.dianping.dpmerchant.action.push.CHIKE");
    }

    /**
     * A put for an existing code replaces its action, so later registrations win.
     */
    public static void addActionToMap(String bizType, String action) {
        if (null != hashMap) {
            hashMap.put(bizType, action);
        }
    }

    private static PushMessageHandlerHelper pushMessageHandlerHelper;

    private static final String UNIFIED_SOUND_ACTION_NAME = "com.dianping.dpmerchant.action.push.PLAYSOUND";

    /**
     * Falls back to the application singleton when the context is null. Either way, only an
     * application context is kept.
     */
    private PushMessageHandlerHelper(Context context) {
        if (context == null) {
            mContext = NovaApplication.instance().getApplicationContext();
        } else {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * The first caller's context decides mContext, and the arguments of later calls are ignored.
     */
    public static PushMessageHandlerHelper getPushMessageHandlerHelper(
            Context context) {
        if (pushMessageHandlerHelper == null) {
            pushMessageHandlerHelper = new PushMessageHandlerHelper(context);
        }
        return pushMessageHandlerHelper;
    }

    /**
     * Every sound request goes out under the single PLAYSOUND action, with the file name in the
     * soundName extra.
     */
    public void handler(String musicFile) {
        Intent intent = new Intent();
        intent.setAction(UNIFIED_SOUND_ACTION_NAME);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("soundName", musicFile);
        mContext.sendBroadcast(intent);
    }

    @Deprecated
    public void handler(String url, String tips, String title, String msgID) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // t must be exactly "1". For example, ?m=390&t=1 passes and maps to the DC action, while
        // t=0, a missing t or a missing url sends nothing.
        if (!"1".equals(PushMessageAnalysisHelper.getBroadcastType(url))) {
            return;
        }
        String action = hashMap.get(PushMessageAnalysisHelper.getBizType(url));

        // An m code with no entry in the table gives a null action, and nothing is sent.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("url", url);
        intent.putExtra("content", tips);
        intent.putExtra("title", title);
        intent.putExtra("msg", msgID);
        mContext.sendBroadcast(intent);
    }
}
