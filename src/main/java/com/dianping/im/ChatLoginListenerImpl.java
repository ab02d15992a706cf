/*
 * Records IM connection and login events as integers and a boolean in the app's preferences, keyed
 * by Consts. getChatTitle later reads the same keys back to build a chat title in two font sizes.
 * One shared instance comes from getInstance. The static helpers turn sp sizes into pixels, using
 * display metrics that are cached after the first lookup.
 */
package com.dianping.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.dianping.base.app.MerApplication;
import com.dianping.utils.PreferencesUtils;
import com.ta.utdid2.android.utils.StringUtils;

public class ChatLoginListenerImpl implements ChatLoginListener {

    /**
     * Stored on logoff and also used as the default when no login state is stored, so getChatTitle
     * treats "never logged in" as a failure.
     */
    public static final int XLOGIN_OFF = -1;
    private static ChatLoginListenerImpl chatLoginListener = null;

    private ChatLoginListenerImpl() {
    }

    /**
     * The lock is taken only while no instance exists yet, and the second null check stops two
     * racing threads from each creating one.
     */
    public static ChatLoginListenerImpl getInstance() {
        if (chatLoginListener == null) {
            synchronized (ChatLoginListenerImpl.class) {
                if (chatLoginListener == null) {
                    chatLoginListener = new ChatLoginListenerImpl();
                }
            }
        }
        return chatLoginListener;
    }

    @Override
    public void onConnecting() {
        PreferencesUtils.putInt(MerApplication.instance(),
                Consts.XCONNECT_STATE, Consts.XM_CONNECT_CONNECTING);
    }

    @Override
    public void onConnected() {
        PreferencesUtils.putInt(MerApplication.instance(),
                Consts.XCONNECT_STATE, Consts.XM_CONNECT_SUCCESS);
    }

    @Override
    public void onDisconnected() {
        PreferencesUtils.putInt(MerApplication.instance(),
                Consts.XCONNECT_STATE, Consts.XM_CONNECT_DISCONNECT);
    }

    @Override
    public void onLoginRes(int result, long uid, String errString) {
        PreferencesUtils.putInt(MerApplication.instance(),
                Consts.XLOGIN_STATE, result);
        // A result of 0 means success, and it clears the kick flag so an earlier kickoff no longer
        // shows as a duplicate login.
        if (result == 0) {
            PreferencesUtils.putBoolean(MerApplication.instance(),
                    Consts.X_KICKED_OFF, false);
        }
    }

    @Override
    public void onLogoff() {
        PreferencesUtils.putInt(MerApplication.instance(),
                Consts.XLOGIN_STATE, XLOGIN_OFF);
    }

    @Override
    public void onKickoff(long uid, int reason) {
        // The flag stays true until the next login result of 0.
        PreferencesUtils.putBoolean(MerApplication.instance(),
                Consts.X_KICKED_OFF, true);
    }

    @Override
    public void onProto(int uri, byte[] payload) {

    }

    public static DisplayMetrics mMetrics;

    /**
     * The suffix is chosen in this order: login failure first, then kicked off, then connection
     * state. A successful connection adds no suffix. For example, login 0, not kicked and connect
     * state 2 give the name followed by "连接中...". An empty name falls back to "客户经理".
     */
    public static CharSequence getChatTitle(String userName) {
        String txt1;
        String txt2 = "";
        int loginStatus = PreferencesUtils.getInt(MerApplication.instance(),
                Consts.XLOGIN_STATE, XLOGIN_OFF);
        int connectStatus = PreferencesUtils.getInt(MerApplication.instance(),
                Consts.XCONNECT_STATE, Consts.XM_CONNECT_DISCONNECT);
        if (loginStatus != 0) {
            txt2 = "获取失败";
        } else {
            boolean isKickedOff = PreferencesUtils.getBoolean(MerApplication
                    .instance(), Consts.X_KICKED_OFF, false);
            if (isKickedOff) {
                // 重复登录
                txt2 = "重复登录";
            } else {
                if (connectStatus == Consts.XM_CONNECT_DISCONNECT) {
                    txt2 = "未连接";
                } else if (connectStatus == Consts.XM_CONNECT_CONNECTING) {
                    txt2 = "连接中...";
                }
            }
        }
        if (StringUtils.isEmpty(userName)) {
            txt1 = "客户经理";
        } else {
            txt1 = userName;
        }
        return getMultiFontSizeString(txt1, 15, txt2, 13);
    }

    /**
     * Sets txt1 in the first size and txt2 in the second. For example, a 4-character txt1 and a
     * 5-character txt2 get spans 0 to 4 and 4 to 9.
     */
    public static CharSequence getMultiFontSizeString(String txt1, int tSize1,
                                                      String txt2, int tSize2) {
        String txt = txt1 + txt2;
        Spannable span = new SpannableString(txt);

        span.setSpan(new AbsoluteSizeSpan(applyTypeValue(tSize1, TypedValue.COMPLEX_UNIT_SP)), 0, txt1.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(
                new AbsoluteSizeSpan(applyTypeValue(tSize2, TypedValue.COMPLEX_UNIT_SP)),
                txt1.length(), txt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    /**
     * With a scaledDensity of 2.0, 15 sp becomes 30.0 px. The cast truncates any fraction toward
     * zero.
     */
    public static int applyTypeValue(int value, int type) {
        DisplayMetrics metrics = getDisplayMetrics(MerApplication.instance());
        return (int) TypedValue.applyDimension(type, value, metrics);
    }

    /**
     * Only the first call reads the context's resources. Later calls return the cached metrics
     * whatever context is passed, so display changes made after that are not picked up.
     */
    public static DisplayMetrics getDisplayMetrics(Context topActivity) {
        if (mMetrics == null)
            mMetrics = topActivity.getResources().getDisplayMetrics();
        return mMetrics;
    }
}
