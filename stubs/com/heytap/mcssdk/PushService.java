package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stands in for the OPPO (HeyTap) push SDK's message service, which the OPPO push service app
 * delivers messages to; there is none here, so nothing arrives. Subclasses handle pass-through
 * messages (a) and notification messages (e).
 */
public class PushService extends Service {

    public void a(Context context, com.heytap.mcssdk.mode.a message) {
    }

    public void a(Context context, com.heytap.mcssdk.mode.e message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
