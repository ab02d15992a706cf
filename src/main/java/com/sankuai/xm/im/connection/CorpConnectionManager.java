/*
 * Adds a plugin to connection handling: it sees each packet first, and it receives the title on
 * each successful login info before the base class runs its own login setup.
 */
package com.sankuai.xm.im.connection;

import android.content.Context;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.corp.CorpPlugin;
import com.sankuai.xm.login.beans.LoginInfo;

public class CorpConnectionManager extends ConnectionManager {

    private CorpPlugin corpPlugin;

    static {
        com.meituan.android.paladin.b.a("86e0b1f543cd4440556b8467b7520cdc");
    }

    public CorpConnectionManager(Context context) {
        super(context);
        corpPlugin = new CorpPlugin();
    }

    @Override
    public void onLoginInfo(LoginInfo loginInfo) {
        if (loginInfo == null) return;
        if (loginInfo.getType() == 0) {
            // Uses the uid IMClient already holds from login(), since the base setup runs only
            // after this call.
            corpPlugin.updateCorp(IMClient.getInstance().getUid(), loginInfo.getTitle());
        }
        super.onLoginInfo(loginInfo);
    }

    @Override
    public void onPacket(int type, byte[] data) {
        // Packets the plugin claims never reach the base handlers or data listeners.
        if (!corpPlugin.handlePacket(type, data)) {
            super.onPacket(type, data);
        }
    }
}
