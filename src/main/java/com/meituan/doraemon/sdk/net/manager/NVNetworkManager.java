/*
 * Sets up the NV network library with the app category id and a callback that hands out the device
 * UUID on demand, after disabling WNS; a null context makes the call do nothing.
 */
package com.meituan.doraemon.sdk.net.manager;

import android.content.Context;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.sdk.MCEnviroment;

public class NVNetworkManager {

    static {
        b.a("58f8d624fe497ee9d2368e8aad4cb1f6");
    }

    public static void initNvNetwork(Context context) {
        if (context == null) {
            return;
        }
        com.dianping.nvnetwork.NVGlobal.disableWns(true);
        com.dianping.nvnetwork.NVGlobal.init(context, MCEnviroment.getAppCatId(), new com.dianping.nvnetwork.NVGlobal.UnionidCallback() {
            @Override
            public String unionid() {
                return MCEnviroment.getUUID();
            }
        });
    }

}
