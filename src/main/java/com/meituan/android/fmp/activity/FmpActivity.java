/*
 * Base activity that forwards its create, resume, pause and touch events to FmpMonitor, so
 * subclasses report them without extra code; each forward swallows any exception, so monitoring
 * never breaks the lifecycle or touch handling.
 */
package com.meituan.android.fmp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.meituan.android.fmp.FmpMonitor;

public class FmpActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            FmpMonitor.onActivityCreated(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            FmpMonitor.onActivityResumed();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            FmpMonitor.onActivityPaused();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Reported before dispatch, for every motion event and not only taps.
            FmpMonitor.onUserTouch();
        } catch (Exception e) {
        }
        return super.dispatchTouchEvent(ev);
    }

}
