/*
 * Shows the user chat list by placing a BellUserChatListFragment in the bell_chatlist_container of
 * its layout, and declares itself a TitleBarHost.
 */
package com.dianping.communication.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dianping.communication.callback.TitleBarHost;
import com.dianping.communication.ui.fragment.BellUserChatListFragment;
import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class BellUserChatListActivity extends FragmentActivity implements TitleBarHost {

    static {
        PaladinResources.record("ab96e9a63a883889f28c2736161da282");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PaladinResources.resolve(R.layout.activity_userchat_list));
        // The tag lookup stops a second fragment being added when the activity is recreated and
        // the fragment manager has restored the old one. commitAllowingStateLoss lets the add go
        // through even after state has been saved.
        if (getSupportFragmentManager().findFragmentByTag("bell_user_chat_list_fragment") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.bell_chatlist_container, new BellUserChatListFragment(), "bell_user_chat_list_fragment")
                    .commitAllowingStateLoss();
        }
    }
}
