/*
 * Wraps the object returned by b_2.a() so callers can log in, log out and learn the outcome of a
 * login. getInstance keeps one manager per process, built from the application context. While a
 * LoginListener is set, the manager is registered as the b_2.a callback, and onConnected and
 * onStatusChanged pass results to that listener through mHandler.
 */
package com.dianping.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sankuai.xm.live.b_2;
import com.sankuai.xm.live.connect.ConnectStatus;

public class LoginManager implements b_2.a {

    private static final String TAG = "LoginManager";
    private b_2 mLiveSDKInstance;
    private Context mApplicationContext;

    private static LoginManager INSTANCE;

    private LoginManager(Context context) {
        mApplicationContext = context.getApplicationContext();
        mLiveSDKInstance = b_2.a();
    }

    public static LoginManager getInstance(Context context) {
        if(INSTANCE == null) {
            INSTANCE = new LoginManager(context);
        }

        return INSTANCE;
    }

    /**
     * Only one listener is held: a new one replaces the old, and this manager is passed to a(this)
     * again each time.
     */
    public void setLoginListener(LoginListener loginListener) {
        mLoginListener = loginListener;
        mLiveSDKInstance.a(this);
    }

    public void removeLoginListener() {
        mLoginListener = null;
        mLiveSDKInstance.b(this);
    }

    public void guestLogin() {
        mLiveSDKInstance.c();
    }

    public void logout() {
        mLiveSDKInstance.d();
    }

    /**
     * If checkConnected reports a live connection, the same d() call that logout makes runs first,
     * and only then does a(userid, token) start the new login.
     */
    public void imLogin(String userid, String token) {
        Log.d(TAG, "imLogin userid=" + userid);
        if(checkConnected()) {
            mLiveSDKInstance.d();
        }

        mLiveSDKInstance.a(userid, token);
    }

    /**
     * Returns false when b() gives null, so m() is never called on a null value.
     */
    public boolean checkConnected() {
        if(mLiveSDKInstance.b() == null) {
            return false;
        }

        // 4 is the SDK's connected state code
        if(mLiveSDKInstance.b().m() == 4) {
            return true;
        }

        return false;
    }



    @Override
    public void onConnected(final long userId, final String xsid) {
        Log.d(TAG, "onConnected uid=" + userId + " xsid=" + xsid);
        if(mLoginListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the posted task because removeLoginListener may clear
                    // the listener before the task runs.
                    if(mLoginListener != null) {
                        mLoginListener.onSuccess(userId);
                    }
                }
            });
        }

    }

    @Override
    public void onDisconnected(boolean logoff) {
        Log.d(TAG, "onDisconnected logoff=" + logoff);
    }

    @Override
    public void onStatusChanged(final ConnectStatus connectStatus) {
        Log.d(TAG, "onStatusChanged connectStatus=" + connectStatus.name());
        // Only NONE_NET and AUTH_FAILURE reach the listener, with the enum ordinal as the error
        // code. Every other status is only logged.
        switch (connectStatus) {
            case NONE_NET:
            case AUTH_FAILURE:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mLoginListener != null) {
                            mLoginListener.onFailure(connectStatus.ordinal(), connectStatus.name());
                        }

                    }
                });
                break;
        }
    }

    /**
     * Handler() binds to the Looper of the thread that builds the manager, so posted callbacks run
     * on that thread, and that thread must have a Looper.
     */
    private Handler mHandler = new Handler();

    public interface LoginListener {

        void onSuccess(long userId);

        void onFailure(int errorCode, String errorMessage);

    }

    LoginListener mLoginListener;
}
