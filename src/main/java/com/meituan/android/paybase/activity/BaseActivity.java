/*
 * Base activity that adds dependency injection, field state saved and restored across recreation,
 * a swipe-back gesture, Up-button back handling and a network error overlay. onCreate injects,
 * restores state and creates the gesture, in that order. Touch dispatch gives the gesture the
 * first look at each event. onDestroy sets a flag that callers read through isActivityDestroyed.
 */
package com.meituan.android.paybase.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dianping.swipeback.DPSwipeBackGesture;
import com.meituan.android.paybase.common.injector.PayActivityInjector;
import com.meituan.android.paybase.config.PayConfig;
import com.meituan.android.paybase.utils.InstanceStateUtils;
import com.meituan.android.paybase.utils.MTPayBaseClass;
import com.meituan.android.paybase.utils.MTPayNeedToPersist;
import com.meituan.android.paybase.widgets.neterrorview.NetErrorView;
import com.meituan.android.paybase.widgets.neterrorview.NetErrorViewUtils;

@MTPayBaseClass
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity implements DPSwipeBackGesture.GestureSupportListener {

    /**
     * Set to true only in onDestroy, and carries the annotation that marks fields for persistence.
     */
    @MTPayNeedToPersist
    protected boolean isDestroyed;
    private DPSwipeBackGesture mSwipeBackGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before restoreState, so restored values are applied after
        // injection.
        PayActivityInjector.inject(this);
        if (savedInstanceState != null) {
            // Only runs when the activity is being recreated with saved state.
            InstanceStateUtils.restoreState(this, getClass(), savedInstanceState);
        }
        // The gesture is built once per instance and is handed this activity.
        if (mSwipeBackGesture == null) {
            mSwipeBackGesture = new DPSwipeBackGesture(this);
        }
    }

    @Override
    public boolean isSupportSwipeBack() {
        // Read from the PayConfig singleton on each call rather than cached.
        return PayConfig.getInstance().isSwipeBackEnabled();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the gesture consumes the event, normal dispatch to child views is skipped.
        if (mSwipeBackGesture != null && mSwipeBackGesture.onTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setSwipeBackEnabled(boolean enable) {
        // Does nothing if called before onCreate has created the gesture.
        if (mSwipeBackGesture != null) {
            mSwipeBackGesture.setSwipeBackEnable(enable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up/home item is treated as a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so the flag is already true while the superclass runs its
        // destroy code.
        isDestroyed = true;
        super.onDestroy();
    }

    public boolean isActivityDestroyed() {
        return isDestroyed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Fields are written after the superclass state, into the same bundle.
        InstanceStateUtils.saveState(this, getClass(), outState);
    }

    public void showNetErrorView(NetErrorView.RefreshListener refreshListener) {
        // Uses empty title and content and a bottom margin of 0.
        showNetErrorView(refreshListener, "", "", 0);
    }

    public void showNetErrorView(NetErrorView.RefreshListener refreshListener, String title, String content, int bottomMargin) {
        // The overlay goes into the android.R.id.content frame, so it sits inside the activity's
        // content area.
        NetErrorViewUtils.show((ViewGroup) findViewById(android.R.id.content), refreshListener, title, content, bottomMargin);
    }

    public void hideNetErrorView() {
        NetErrorViewUtils.hide((ViewGroup) findViewById(android.R.id.content));
    }

    /**
     * Swallows the IllegalStateException that a back press may throw.
     */
    @Override
    public void onBackPressed() {
        // Other exception types still propagate.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
        }
    }
}
