/*
 * Adds a chat function entry that removes the chat peer from the blacklist. Selecting it builds a
 * PluginPresenter for the host activity, copies the shop and user ids from the chat presenter when
 * one is present, and calls removeBlackList. Its type code is 37.
 */
package com.dianping.communication.plugins.blacklist;

import android.app.Activity;

import com.dianping.communication.presenter.PluginPresenter;
import com.dianping.communication.view.IBusinessPluginView;
import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraFunctionItem;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.function.AFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.mvp.IChatPresenter;
import com.dianping.parrot.kit.mvp.IView;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

@ExtraFunctionItem(linkName = "RemoveBlackList")
public class RemoveBlackListFunctionItem extends AFunction {

    static {
        b.a("2787a337bcd8cebf3e02a722c65db8c2");
    }

    public RemoveBlackListFunctionItem() {
        super("移除黑名单");
    }

    private IFunctionSelectedListener listener = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction function, WeakReference<Activity> activity) {
            if (activity != null && activity.get() != null) {
                Activity act = activity.get();
                // Only activities that implement IBusinessPluginView are handled. Any other host
                // makes selection do nothing.
                if (act instanceof IBusinessPluginView) {
                    PluginPresenter presenter = new PluginPresenter((IBusinessPluginView) act);
                    // The ids are copied only when the activity also implements IView and has a
                    // presenter. Otherwise removeBlackList still runs, but with whatever ids
                    // PluginPresenter holds by default.
                    if (act instanceof IView) {
                        IChatPresenter ichatPresenter = ((IView) act).getPresenter();
                        if (ichatPresenter != null) {
                            presenter.setShopId(ichatPresenter.getShopId());
                            presenter.setUserId(ichatPresenter.getUserId());
                        }
                    }
                    presenter.removeBlackList();
                }
            }
        }
    };

    @Override
    public void setListener(IFunctionSelectedListener listener) {
        // Replaces the default listener, so the remove call above no longer runs.
        this.listener = listener;
    }

    @Override
    public int getDefIconId() {
        return b.a(R.drawable.chatplug_button_blacklist_remove);
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return listener;
    }

    @Override
    public int getType() {
        return 37;
    }
}
