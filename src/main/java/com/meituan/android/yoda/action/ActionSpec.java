package com.meituan.android.yoda.action;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.StatusWatcher;

/**
 * One check's screen: shows its fragment in the activity for a request.
 */
public interface ActionSpec {

    void showFragment(int type, String requestCode, FragmentActivity fragmentActivity, int fragmentLayoutId,
            FragmentSwitchListener listener, StatusWatcher<Integer> statusWatcher);

    void showFragment(int type, String preRequestCode, String requestCode, FragmentActivity fragmentActivity,
            int fragmentLayoutId, FragmentSwitchListener listener, StatusWatcher<Integer> statusWatcher);

    /**
     * Starts the check for a request from the caller's screen (mode: the launch mode; 2 puts a
     * dialog in the screen's content, any other shows it over it); the answer goes to the listener.
     */
    void launch(int mode, String requestCode, FragmentActivity activity, int timeout,
            YodaResponseListener listener, StatusWatcher<Integer> statusWatcher);

    /** Starts the check as the follow-up of another one's request (preRequestCode) on the same screen. */
    default void start(int mode, String preRequestCode, String requestCode, FragmentActivity activity, int timeout,
            FragmentSwitchListener listener, StatusWatcher<Integer> statusWatcher) {
        showFragment(mode, preRequestCode, requestCode, activity, android.R.id.content, listener, statusWatcher);
    }
}
