/*
 * Listens for a broadcast carrying a JSON payload and marks a SIM's IMSI as free in the
 * ICellularFreeStore it shares with CellularFreeHelper. This happens only when the phone-state
 * permission is held on API 22 or higher and SimNumberHelper.isCUCard accepts the IMSI. A
 * non-empty "phone" field selects the IMSI for that number. Without it, the default data card's
 * IMSI is used, but only while the monitor reports a mobile connection.
 */
package com.dianping.videoview.utils.cellularfree;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.util.PermissionCallbacks;
import com.dianping.imagemanager.video.WifiStatusMonitor;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

public class CellularFreeBroadcastReceiver extends BroadcastReceiver {
    static {
        PaladinResources.register("d8ebc53f3f35c8ca7f6f58e055d335c6");
    }

    private ICellularFreeStore store;
    private static final String[] PERMISSION = {Manifest.permission.READ_PHONE_STATE,};

    public CellularFreeBroadcastReceiver(ICellularFreeStore store) {
        this.store = store;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing extra ends the call silently; a body that is not valid JSON raises
            // JSONException, which is caught below, so nothing is stored.
            String s = intent.getStringExtra("data");
            if (s == null) {
                return;
            }
            JSONObject result = new JSONObject(s);
            String phone = result.optString("phone");
            if (PermissionCallbacks.hasPermission(context, PERMISSION[0])) {
                if (!TextUtils.isEmpty(phone) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    String imsi = SimNumberHelper.getIMSIForPhone(context, phone);
                    if (SimNumberHelper.isCUCard(imsi)) {
                        // Only updates memory and sets the store's changed flag; the entry reaches
                        // disk when store() is next called.
                        store.putImsi(imsi, true);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                        && WifiStatusMonitor.getInstance().getCurrentNetType() == WifiStatusMonitor.NET_TYPE.MOBILE) {
                    String imsi = SimNumberHelper.getDefaultDataIMSI(context);
                    if (SimNumberHelper.isCUCard(imsi)) {
                        store.putImsi(imsi, true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
