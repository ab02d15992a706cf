/*
 * Registers a chat function entry under link name TaoCan whose default listener, when chosen,
 * opens a SendCustomItemListFragment whose title is this item's name. The listener lives in a
 * mutable field, so setListener replaces the default and getListener returns whichever listener
 * was set last. getType returns 3, the same number the TaoCan message class passes to BellKit for
 * its translator and the in-chat view holder declares as its viewType.
 */
package com.dianping.communication.plugins.taocan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dianping.communication.plugins.SendCustomItemListFragment;
import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraFunctionItem;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.function.AFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

@ExtraFunctionItem(linkName = "TaoCan")
public class TaoCanFuntionItem extends AFunction {

    static {
        b.a("bc34e2364331e254eda4468cc1fd02a5");
    }

    private IFunctionSelectedListener taocanFunction = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction iFunction, WeakReference<Activity> activityRef) {
            // The activity is held only weakly; if it has already been collected there is nothing
            // to show the list on, so the tap is ignored.
            Activity context = activityRef.get();

            if (context == null) {
                return;
            }
            GAHelper.instance().contextStatisticsEvent(context, "function_taocan_click", "function_taocan_click", Integer.MAX_VALUE, "tap");
            SendCustomItemListFragment fragment = new SendCustomItemListFragment();
            Bundle args = new Bundle();
            args.putString("title", TaoCanFuntionItem.this.getName());
            fragment.setArguments(args);
            // The cast requires the host activity to be a FragmentActivity; the fragment is shown
            // under the tag taocan.
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            fragment.show(fragmentManager.beginTransaction(), "taocan");
        }
    };

    public TaoCanFuntionItem() {
        super("套餐");
    }

    @Override
    public void setListener(IFunctionSelectedListener iFunctionSelectedListener) {
        taocanFunction = iFunctionSelectedListener;
    }

    @Override
    public int getDefIconId() {
        return b.a(R.drawable.chatplug_button_taocan);
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return taocanFunction;
    }

    @Override
    public int getType() {
        return 3;
    }
}
