package com.sankuai.xm.video;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The video screens' base: timers by id that call onTimer on the main thread (once or repeated
 * until deleted), and a permission check that asks for what is missing.
 */
public class BaseActivity extends Activity {
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Runnable> timers = new HashMap<>();

    public void addTimer(final int id, final int intervalMs, final boolean repeated) {
        if (timers.containsKey(id)) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (timers.get(id) != this) {
                    return;
                }
                if (repeated) {
                    timerHandler.postDelayed(this, intervalMs);
                } else {
                    timers.remove(id);
                }
                onTimer(id);
            }
        };
        timers.put(id, task);
        timerHandler.postDelayed(task, intervalMs);
    }

    public void deleteTimer(int id) {
        Runnable task = timers.remove(id);
        if (task != null) {
            timerHandler.removeCallbacks(task);
        }
    }

    public void onTimer(int timerId) {
    }

    /** True when every permission is granted; otherwise asks for the missing ones and gives false. */
    public boolean checkSelfPermissions(int requestCode, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }

    @Override
    protected void onDestroy() {
        timerHandler.removeCallbacksAndMessages(null);
        timers.clear();
        super.onDestroy();
    }
}
