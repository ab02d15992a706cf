/*
 * Saves the "token" extra of an incoming broadcast under "sso_token" in the app's private
 * preferences file, which is named after the package. In debug builds it also shows the token, or
 * a notice when the intent is null, as a long toast.
 */
package com.dianping.dppos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dianping.utils.Environment;

public class NovaSSOReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String token = intent.getStringExtra("token");
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // When the extra is absent the token is null, and putString with null removes any
            // stored token.
            sp.edit().putString("sso_token", token).apply();
            if (Environment.isDebug()) {
                Toast.makeText(context, "token = " + token, Toast.LENGTH_LONG).show();
            }
        } else {
            if (Environment.isDebug()) {
                Toast.makeText(context, "intent null", Toast.LENGTH_LONG).show();
            }
        }
    }
}
