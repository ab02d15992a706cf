/*
 * Short-lived activity that gives BridgeHelper's pending command an activity to run with. On
 * creation it attaches itself to the current host and runs the stored command. It closes on the
 * first touch-down, or after passing an activity result on to the host. When destroyed, it
 * detaches itself from the host.
 */
package com.dianping.bridge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.dianping.bridge.helper.BridgeHelper;
import com.meituan.android.paladin.b;

public class CNBActivity extends Activity {

    static {
        b.a("0e044dc117f446d21512812dd285d4da");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no pending host there is nothing to run, so the activity closes at once.
        if (BridgeHelper.getInstance().getCurrentHost() == null) {
            finish();
        } else {
            // The window is captured before executeCurrent, so the handler runs with this activity
            // attached to the host.
            BridgeHelper.getInstance().getCurrentHost().captureWindow(this);
            BridgeHelper.getInstance().executeCurrent();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                finish();
                // Zero enter and exit animations make the close immediate.
                overridePendingTransition(0, 0);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (BridgeHelper.getInstance().getCurrentHost() != null) {
            // Results from activities started by the handler come back here and are passed to the
            // host before this activity closes.
            BridgeHelper.getInstance().getCurrentHost().dispatchActivityResult(requestCode, resultCode, data);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        if (BridgeHelper.getInstance().getCurrentHost() != null) {
            // Clears the host's captured window, so the host no longer refers to this activity.
            BridgeHelper.getInstance().getCurrentHost().captureWindow(null);
        }
        super.onDestroy();
    }
}
