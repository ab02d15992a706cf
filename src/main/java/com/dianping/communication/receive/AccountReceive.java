/*
 * Reacts to account broadcasts. A logout or merchant account switch clears BellKit's cached user
 * chat list under "pull_user_chat_list". A login asks MessageStatusPresenter to fetch the unread
 * message count.
 */
package com.dianping.communication.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.mvp.MessageStatusPresenter;
import com.meituan.android.paladin.PaladinResources;

public class AccountReceive extends BroadcastReceiver {

    static {
        PaladinResources.record("d2f0b86d0d793131ac4dd3cbc435fcf7");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing intent or action ends handling here, so the equals calls below never run on a
        // null action.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.dianping.account.logout") || intent.getAction().equals("com.dianping.merchant.switchaccount")) {
                BellKit.getInstance().clearCache("pull_user_chat_list");
            }
            if (intent.getAction().equals("com.dianping.account.login")) {
                MessageStatusPresenter.getInstance().getUnReadMessageNum();
            }
        }
    }
}
