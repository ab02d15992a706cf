/*
 * Handles database errors: only a corruption error triggers wiping the IM database, reporting
 * error code -1 and reconnecting with the saved login. Any other DBException is ignored.
 */
package com.sankuai.xm.im.cache;

import android.text.TextUtils;

import com.sankuai.xm.base.db.DBCorruptException;
import com.sankuai.xm.base.db.DBErrorListener;
import com.sankuai.xm.base.db.DBException;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.util.IMLog;
import com.meituan.android.paladin.Paladin;

public class DefaultDBErrorListener implements DBErrorListener {
    static {
        Paladin.record("ffe91f5926c7fdea5a469c765a2f78d4");
    }

    @Override
    public void onError(DBException dbException) {
        if (dbException instanceof DBCorruptException) {
            // uid and token are read before the cleanup and notification calls, and those same
            // values are reused for the reconnect.
            long uid = com.sankuai.xm.login.LoginManager.getInstance().getUid();
            String token = com.sankuai.xm.login.LoginManager.getInstance().getToken();
            IMClient.getInstance().cleanDatabase();
            IMClient.getInstance().notifyDBError(-1);
            IMLog.warn("DefaultDBErrorListener::onError, 修复数据库完成，重新同步数据");
            // Reconnects only with a non-zero uid and a non-empty token; otherwise the database
            // stays cleaned but no new sync is started.
            if (uid != 0 && !TextUtils.isEmpty(token)) {
                IMClient.getInstance().connect(uid, token);
            }
        }
    }
}
