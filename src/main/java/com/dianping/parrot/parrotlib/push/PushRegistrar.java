/*
 * Passes the four command names to the SharkPushManager singleton, whose first getInstance call
 * also starts its delayed unread-refresh subscription.
 */
package com.dianping.parrot.parrotlib.push;

import com.meituan.android.paladin.PaladinResources;

public class PushRegistrar {
    static {
        PaladinResources.register("");
    }

    private static final String TAG = PushRegistrar.class.getSimpleName();

    /**
     * 依次向 SharkPushManager 注册四个推送命令
     */
    public static void registerCommands(String chatCmd, String chatAck, String reportCmd, String apiLoginPushCmd) {
        SharkPushManager.getInstance().registerChatCmd(chatCmd);
        SharkPushManager.getInstance().registerAckCmd(chatAck);
        // The third argument is stored as the push command and the fourth as the report command;
        // SharkPushManager forwards both bodies unparsed to dispatchRead.
        SharkPushManager.getInstance().registerPushCmd(reportCmd);
        SharkPushManager.getInstance().registerReportCmd(apiLoginPushCmd);
    }
}
