/*
 * Sends the app's push-related broadcasts, each limited to its own package: playSound asks for a
 * named sound, and sendPushBroadcast turns a push URI into a business-specific action. The shared
 * instance holds an application context taken from the first getInstance call, or from
 * NovaApplication when that call passes null; later context arguments are ignored. actionMap is
 * filled once in the static block and decides which module codes are forwarded at all.
 */
package com.dianping.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.app.NovaApplication;

import java.util.HashMap;

/**
 * 数据Push管理类
 * 具体用法: 
 * PushSender.getInstance(getActivity()).playSound("ktv_order.mp3");
 * PushSender.getInstance(getActivity()).sendPushBroadcast(uri, content, title, msg);
 */
public class PushSender {
    
    private static PushSender instance;
    private Context appContext;

    /**
     * Maps the URI's m module code to the action to broadcast; sendPushBroadcast drops codes
     * missing from the map. Some codes share an action: 2095 and 2035 both give the YDDD action,
     * and 125 and 1007043 both give CHIKE.
     */
    private static HashMap<String, String> actionMap = null;
    static {
        com.meituan.android.paladin.b.a("715adba13b714eee0532a9f492531ac1");
        if (actionMap == null) {
            actionMap = new HashMap<String, String>();
            actionMap.put("7", "com.dianping.dpmerchant.action.push.WAIMAIVIDEO");
            actionMap.put("11", "com.dianping.dpmerchant.action.push.SHANGVIDEO");
            actionMap.put("390", "com.dianping.dpmerchant.action.push.DC");
            actionMap.put("107", "com.dianping.dpmerchant.action.push.KTV");
            actionMap.put("105" , "com.dianping.dpmerchant.action.push.BEAUTY");
            actionMap.put("102", "com.dianping.dpmerchant.action.push.KOUBEI.GOOD");
            actionMap.put("103", "com.dianping.dpmerchant.action.push.KOUBEI.BAD");
            actionMap.put("109", "com.dianping.dpmerchant.action.push.JSDD");
            actionMap.put("113", "com.dianping.dpmerchant.action.push.XXYL");
            actionMap.put("2095", "com.dianping.dpmerchant.action.push.YDDD");
            actionMap.put("2094", "com.dianping.dpmerchant.action.push.YDTD");
            actionMap.put("2035" , "com.dianping.dpmerchant.action.push.YDDD");
            actionMap.put("124", "com.dianping.dpmerchant.action.push.XXYLBOOKING");
            actionMap.put("10002", "com.dianping.dpmerchant.action.push.FLOWER");
            actionMap.put("10003", "com.dianping.dpmerchant.action.push.SCANCODEPAY");
            actionMap.put("125", "com.dianping.dpmerchant.action.push.CHIKE");
            actionMap.put("370", "com.dianping.dpmerchant.action.push.FITNESS");
            actionMap.put("2021", "com.dianpin.demerchant.action.push.QDSK");
            actionMap.put("2027", "com.dianpin.demerchant.action.push.PET");
            actionMap.put("17001", "com.dianping.demerchant.action.push.PARROT");
            actionMap.put("2050", "com.dianping.dpmerchant.action.push.DSZDJD");
            actionMap.put("2051", "com.dianping.dpmerchant.action.push.DSTKSQ");
            actionMap.put("2084", "com.dianping.dpmerchant.action.push.YMZX");
            actionMap.put("2132", "com.dianping.dpmerchant.action.push.AXM");
            actionMap.put("1007043", "com.dianping.dpmerchant.action.push.CHIKE");
        }
    }
    
    /**
     * Storing the application context instead of the caller's means the long-lived instance keeps
     * no Activity reference.
     */
    private PushSender(Context context) {
        if (context == null) {
            appContext = NovaApplication.instance().getApplicationContext();
        } else {
            appContext = context.getApplicationContext();
        }
    }
    
    public static PushSender getInstance(Context context) {
        if (instance == null) {
            instance = new PushSender(context);
        }
        return instance;
    }

    /**
     * 播放推送声音
     */
    public void playSound(String voiceName){
        Intent intent = new Intent();
        intent.setAction("com.dianping.dpmerchant.action.push.PLAYSOUND");
        intent.setPackage(appContext.getPackageName());
        // soundName is the extra SoundPlayerReceiver reads, and a name missing from its table
        // plays nothing.
        intent.putExtra("soundName", voiceName);
        appContext.sendBroadcast(intent);
    }

    /**
     * 统一发送推送类广播
     */
    @Deprecated
    public void sendPushBroadcast(String uri, String content, String title, String msg) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        // Only type 1 URIs are forwarded; a URI without t makes getTypeParam return null, which
        // also fails this check.
        if (!"1".equals(UriParams.getTypeParam(uri))) {
            return;
        }
        String module = UriParams.getModuleParam(uri);
        String action = actionMap.get(module);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("url", uri);
        intent.putExtra("content", content);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        appContext.sendBroadcast(intent);
    }
      
}
