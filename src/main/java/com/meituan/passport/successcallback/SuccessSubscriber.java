package com.meituan.passport.successcallback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.SuccessCallback;

import java.lang.ref.WeakReference;

/**
 * A success callback tied to the screen that started the request: the result is handed on only
 * while that screen is alive (an added fragment, or an activity that is not finishing), to
 * onFragmentSuccess or onActivitySuccess; a result for a closed screen is dropped.
 */
public abstract class SuccessSubscriber<T> implements SuccessCallback<T> {

    private final WeakReference<FragmentActivity> activityRef;
    private final WeakReference<Fragment> fragmentRef;

    public SuccessSubscriber(FragmentActivity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = null;
    }

    public SuccessSubscriber(Fragment fragment) {
        this.activityRef = null;
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onSuccess(T result) {
        if (fragmentRef != null) {
            Fragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                onFragmentSuccess(result, fragment);
            }
        } else if (activityRef != null) {
            FragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                onActivitySuccess(result, activity);
            }
        }
    }

    protected void onFragmentSuccess(T result, Fragment fragment) {
    }

    protected void onActivitySuccess(T result, FragmentActivity activity) {
    }
}
