/*
 * Initializes NVGlobal with disableWns(true), the app category id from MCEnviroment, and a
 * callback that returns MCEnviroment's UUID as the union id.
 */
package com.meituan.doraemon.net.manager;

import android.content.Context;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;

public class NVNetworkManager {
    static {
        b.a("672921037abc8d8b14061bea73bb859d");
    }

    public static void initNvNetwork(Context context) {
        // A null context makes the call a no-op.
        if (context == null) {
            return;
        }

        NVGlobal.disableWns(true);
        /** appcatid为app标识符，unionid取自MCEnviroment的UUID。*/
        NVGlobal.init(context, MCEnviroment.getAppCatId(), new NVGlobal.UnionidCallback() {
            @Override
            public String unionid() {
                return MCEnviroment.getUUID();
            }
        });
    }
}
