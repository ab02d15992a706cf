/*
 * Adds a chat function entry labelled "加入黑名单" that, when selected, opens BlackListDialogFragment
 * over the current activity. isShowPop reads a per-account flag, stored under a key that includes
 * this item's type code 36, that defaults to true.
 */
package com.dianping.communication.plugins.blacklist;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.dianping.communication.ui.fragment.BlackListDialogFragment;
import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraFunctionItem;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.function.AFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

@ExtraFunctionItem(linkName = "AddBlackList")
public class AddBlackListFunctionItem extends AFunction {

    static {
        b.a("12a3a376bb61ec88eb0c82452bc8d154");
    }

    public AddBlackListFunctionItem() {
        super("加入黑名单");
    }

    private IFunctionSelectedListener listener = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction function, WeakReference<Activity> activity) {
            // The activity is weakly held and may already be collected, so nothing happens when it
            // is gone.
            if (activity != null && activity.get() != null) {
                Activity act = activity.get();
                BlackListDialogFragment dialog = new BlackListDialogFragment();
                // Casting to FragmentActivity assumes the host activity is one. Any other activity
                // type throws ClassCastException here.
                dialog.show(((FragmentActivity) act).getSupportFragmentManager().beginTransaction(), "black");
            }
        }
    };

    @Override
    public void setListener(IFunctionSelectedListener listener) {
        // Replaces the default dialog-opening listener entirely.
        this.listener = listener;
    }

    @Override
    public int getDefIconId() {
        return b.a(R.drawable.chatplug_button_blacklist_add);
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return listener;
    }

    @Override
    public boolean isShowPop() {
        // The key mixes the account-device identity with type 36, so each account on a device
        // keeps its own flag. A missing entry reads as true.
        String key = BellKit.getInstance().getAccountDeviceIdentify();
        SharedPreferences sharedPreferences = BellKit.context.getSharedPreferences("Parrot", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isShowPop_36_" + key, true);
    }

    @Override
    public int getType() {
        return 36;
    }
}
