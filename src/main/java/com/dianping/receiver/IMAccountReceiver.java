package com.dianping.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.app.DPApplication;
import com.dianping.app.DeviceInfo;
import com.dianping.parrot.kit.commons.BellKit;
import com.meituan.android.paladin.b;

public class IMAccountReceiver extends BroadcastReceiver {

    static {
        b.a("42bb073015f20b857caf5316967061a8");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The identity is the account id followed by the IMEI, as CommunicationInit sets it. Any
            // failure is printed and the broadcast is ignored.
            BellKit.getInstance().setAccountDeviceiDentify(DPApplication.instance().accountService().id() + DeviceInfo.getImei());
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
