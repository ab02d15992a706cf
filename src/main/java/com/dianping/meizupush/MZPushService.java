package com.dianping.meizupush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the Meizu push SDK runs in the app's process; MeizuPush turns it on with the
 * channel. It serves no binding of its own.
 */
public class MZPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
