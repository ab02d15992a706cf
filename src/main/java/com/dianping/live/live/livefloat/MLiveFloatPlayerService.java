package com.dianping.live.live.livefloat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dianping.live.live.utils.ForegroundNotificationHelper;

/**
 * Keeps the floating live player while the live page is left: started with the player's model
 * (extra "model"), it shows the small window over other apps as a foreground service, and takes
 * it down when it stops.
 */
public class MLiveFloatPlayerService extends Service {
    public static final String EXTRA_MODEL = "model";

    private MLiveFloatPlayerManager manager;

    @Override
    public void onCreate() {
        super.onCreate();
        ForegroundNotificationHelper.startForegroundNotification(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MLiveFloatPlayerModel model = intent == null ? null : (MLiveFloatPlayerModel) intent.getParcelableExtra(EXTRA_MODEL);
        if (model == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (manager != null) {
            manager.removeSmallWindow(this);
        }
        manager = new MLiveFloatPlayerManager(this, model);
        manager.createSmallWindow(this);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (manager != null) {
            manager.removeSmallWindow(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
