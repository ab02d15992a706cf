/*
 * Builds one TextView button in onCreate, adds it as an overlay with
 * DebugWindowManager.floatingParams, and removes it in onDestroy. The button field is the only
 * state and is null whenever the view is not attached.
 */
package com.dianping.debug;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * While it runs, a small floating "DEBUG" button stays over the app's screens; a tap opens the
 * debug panel (dpmer://debug). Without the permission to draw over apps nothing is shown.
 */
public class DebugWindowService extends Service {

    private TextView button;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only between being started and
        // being stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        button = new TextView(this);
        button.setText("DEBUG");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundColor(0xAAFF6633);
        button.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://debug"));
                // Needed because the activity is started from a Service context, which has no task
                // of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        WindowManager.LayoutParams params = DebugWindowManager.floatingParams(0, 0, 200);
        // With RIGHT|TOP gravity, x and y count from the top-right corner, so the button sits at
        // the right edge 200 px down.
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        try {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(button, params);
        } catch (RuntimeException e) {
            // Cleared so onDestroy does not try to remove a view that was never added.
            button = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The button comes from onCreate, so further starts add nothing; after the process is
        // killed the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (button != null) {
            try {
                ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(button);
            } catch (RuntimeException e) {
                // already gone
            }
            button = null;
        }
        super.onDestroy();
    }
}
