package com.dianping.oppopush;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.ThirdPartyTokenManager;
import com.heytap.mcssdk.callback.PushCallback;

/**
 * The OPPO push SDK's answer to the app's registration: a register id, on success, is kept as the
 * OPPO channel's token.
 */
public class OPPOPushCallback implements PushCallback {

    private final Context context;

    public OPPOPushCallback(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onRegister(int code, String registerId) {
        if (code == 0 && !TextUtils.isEmpty(registerId)) {
            ThirdPartyTokenManager.saveThirdToken(context, 8, registerId);
        } else {
            OppoPush.log("register failed, code " + code);
        }
    }
}
