package com.meituan.android.yoda.action;

import android.support.v4.app.FragmentActivity;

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
}
