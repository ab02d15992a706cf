/*
 * Chat screen that mirrors the IM login, connection and kick-off state in its title. It registers
 * with SDKManager as a login listener from onStart to onStop. Each callback updates one state
 * field and calls setTitle, which builds the title from the intent's chat_title extra plus a
 * status suffix in a smaller font. On being kicked off it shows a dialog that either closes the
 * screen or logs in again, and the result of that login comes back through onLoginRes.
 */
package com.dianping.im.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dianping.base.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.im.ChatLoginListener;
import com.dianping.im.MTAlertDialog;
import com.dianping.im.SDKManager;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.PreferencesUtils;
import com.sankuai.xm.ui.ChatActivity;
import com.sankuai.xm.ui.sendpanel.plugins.PluginsManager;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.service.OnRecordBtnTouchListener;
import com.ta.utdid2.android.utils.StringUtils;

public class MerchantChatActivity extends ChatActivity implements ChatLoginListener, OnRecordBtnTouchListener {

    int mLoginState;
    
    int mConnectState;
    
    boolean mKickedOff;
    
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // When this overload runs, the defaults -1, 1 and false make setTitle show the failure
        // text until onLoginRes reports code 0.
        mLoginState = PreferencesUtils.getInt(MerApplication.instance(), "xlogin_state", -1);
        mConnectState = PreferencesUtils.getInt(MerApplication.instance(), "xconnect_state", 1);
        mKickedOff  = PreferencesUtils.getBoolean(MerApplication.instance(), "xKicked_off", false);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().hideImageButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().addChatLoginListener(this);
        PluginsManager.getInstance().installPlugins(1, 2, 7, 4);
    }

    @Override
    public void onStop() {
        // Paired with the add in onStart, so state callbacks arrive only while the screen is
        // started.
        SDKManager.getInstance().removeChatLoginListener(this);
        super.onStop();
    }
    
    @Override public void onConnected() {
        // Connection states as setTitle reads them: 0 connected, 1 disconnected, 2 connecting.
        mConnectState = 0;
        setTitle();
    }

    @Override public void onDisconnected() {
        mConnectState = 1;
        setTitle();
    }

    @Override
    public void onLoginRes(int code, long userId, String cookie) {
        mLoginState = code;
        // Only a successful login clears the kick-off flag; any nonzero code leaves it set and
        // makes setTitle show the failure text.
        if(code == 0){
          mKickedOff = false;
        }   
        setTitle();
    }


    @Override
    public void onKickoff(long uid, int reason) {
        mKickedOff = true;
        setTitle();
        final MTAlertDialog.Builder alertDialog = new MTAlertDialog.Builder(this);
        alertDialog.setTitle("下线提醒");
        alertDialog.setMessage("目前有他人使用该账号联系客户经理,您被踢下线,是否重新上线？注:重新上线会将他人踢下线");
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        
        alertDialog.setPositiveButton("重新上线", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logs in again with the shop account id as a string and the account's edper
                // value; success arrives through onLoginRes, which clears mKickedOff.
                SDKManager.getInstance().login("" + ((DefaultAccountService) DPApplication.instance()
                        .getService("account")).shopAccountId(),
                        (((DefaultAccountService) DPApplication.instance().getService("account")).edper()));
            }
        });
        
        // Posted to the UI thread and skipped once the activity is finishing, so the dialog is not
        // shown over a closing screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MerchantChatActivity.this != null && !MerchantChatActivity.this.isFinishing()) {
                    alertDialog.showWithoutBase();
                }
            }
        });
        
    }

    @Override public void onLogoff() {
    }

    @Override public void onProto(int uri, byte[] buf) {
    }


    @Override
    public void onConnecting() {
       mConnectState = 2;
       setTitle();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch event unconsumed.
        return false;
    }
    
    public void setTitle() {
    	// The first matching check wins: a failed login hides kick-off and connection state, and a
    	// connected, logged-in session gets an empty suffix.
    	String title = "";
        if(mLoginState != 0){
          title = " 获取失败";
        }
        else if (mKickedOff) {
          title = "重复登录";
        } else if (mConnectState == 1) {
          title = "未连接";
        } else if (mConnectState == 2) {
          title = "连接中...";
        } 
        
        CharSequence name = getIntent().getCharSequenceExtra("chat_title");
        // Keeps the text before the first parenthesis, so Manager(Shop 12) becomes Manager; an
        // extra starting with ( leaves an empty first part, and the fixed fallback name is used.
        String names[] = name.toString().split("\\(");
        if(names.length >= 1 && !StringUtils.isEmpty(names[0])){
            name = names[0];
        }else{
            name = "客户经理";
        }
        // Name at 15 sp followed by the status at 13 sp.
        CharSequence newTitle = getMultiFontSizeString(name.toString(), 15, title, 13);
        MessageTransferManager.getInstance().setChatTitle(newTitle);
    }

    /**
     * 创建一个多字体大小的字符串
     *
     * @param s1  字符串1
     * @param s1Size  字符串1的字体大小
     * @param s2  字符串2
     * @param s2Size  字符串2的字体大小
     * @return  返回处理后的字符串
     */
    public static CharSequence getMultiFontSizeString(String s1, int s1Size, String s2, int s2Size) {
        StringBuilder s2b = new StringBuilder();
        s2b.append(s1);
        s2b.append(s2);
        String s = s2b.toString();
        Spannable sp1 = new SpannableString(s);
        // The spans cover [0, s1 length) and [s1 length, end); with s1 Manager and s2 连接中... they
        // are 0 to 7 and 7 to 13.
        sp1.setSpan(new AbsoluteSizeSpan(applyTypeValue(s1Size, TypedValue.COMPLEX_UNIT_SP)),
                0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.setSpan(new AbsoluteSizeSpan(applyTypeValue(s2Size, TypedValue.COMPLEX_UNIT_SP)),
                s1.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp1;
    }

    public static DisplayMetrics mMetrics;
    
    public static int applyTypeValue(int size, int type) {
        DisplayMetrics metrics = getDisplayMetrics(MerApplication.instance());
        // Converts to pixels and truncates; with a scaled density of 3, 15 sp gives 45 pixels.
        return (int) TypedValue.applyDimension(type, size, metrics);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // The metrics of the first context passed are cached in the static field and reused for
        // every later call.
        if (mMetrics == null) {
            mMetrics = context.getResources().getDisplayMetrics();
        }
        return mMetrics;
    }
}
