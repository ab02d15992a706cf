package com.meituan.passport.successcallback;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.pojo.User;

import java.lang.ref.WeakReference;

/**
 * What a sign-in does with its user when the screen gave no callback: the user is signed in to
 * the passport's session (with the sign-in type) and the sign-in screen closes with RESULT_OK.
 */
public class DefaultSuccessCallback implements SuccessCallback<User> {

    private final WeakReference<FragmentActivity> activityRef;
    private final int loginType;
    private boolean dismissOnSuccess = true;

    public DefaultSuccessCallback(FragmentActivity activity) {
        this(activity, 100);
    }

    protected DefaultSuccessCallback(FragmentActivity activity, int loginType) {
        this.activityRef = new WeakReference<>(activity);
        this.loginType = loginType;
    }

    /** Whether the screen closes once the user is signed in. */
    public void setDismissOnSuccess(boolean dismissOnSuccess) {
        this.dismissOnSuccess = dismissOnSuccess;
    }

    @Override
    public void onSuccess(User user) {
        FragmentActivity activity = activityRef.get();
        if (user == null || activity == null) {
            return;
        }
        UserCenter.getInstance(activity).setUser(user, loginType);
        if (dismissOnSuccess && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
