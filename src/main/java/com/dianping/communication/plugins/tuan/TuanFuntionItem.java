/*
 * Adds a "团购" entry to the chat's function panel, registered under the link name "Tuan". Its
 * default listener, reached through getListener, logs a click event and opens a
 * SendCustomItemListFragment dialog titled with this item's name. setListener swaps that listener
 * out entirely. getType returns 6, the same value TuanItemInChatViewHolder declares as its
 * viewType and TuanIMMessage passes to BellKit to find its translator.
 */
package com.dianping.communication.plugins.tuan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dianping.communication.plugins.SendCustomItemListFragment;
import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraFunctionItem;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.function.AFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.PaladinResources;

import java.lang.ref.WeakReference;

@ExtraFunctionItem(linkName = "Tuan")
public class TuanFuntionItem extends AFunction {

    /**
     * Default listener; it stays in place until setListener replaces it.
     */
    private IFunctionSelectedListener tuanFunction = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction function, WeakReference<Activity> activity) {
            // The activity is held weakly, so if it has been collected the tap is ignored and
            // nothing is logged.
            Activity activity1 = activity.get();
            if (activity1 == null) {
                return;
            }
            GAHelper.instance().contextStatisticsEvent(activity1, "function_tuangou_click", "function_tuangou_click", Integer.MAX_VALUE, "tap");
            SendCustomItemListFragment tuanListFragment = new SendCustomItemListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", getName());
            tuanListFragment.setArguments(bundle);
            // The cast requires the hosting activity to be a FragmentActivity, and any other
            // Activity throws ClassCastException here. The dialog is shown on a new transaction
            // under the tag "tuan".
            tuanListFragment.show(((FragmentActivity) activity1).getSupportFragmentManager()
                    .beginTransaction(), "tuan");
        }
    };

    static {
        PaladinResources.track("de9101af08a8c67965a00a6d2841f38c");
    }
    /**
     * 构建一个新FunctionItem
     */
    public TuanFuntionItem() {
        super("团购");
    }

    @Override
    public void setListener(IFunctionSelectedListener functionSelectedListener) {
        // This replaces the default rather than wrapping it, so after this call taps no longer log
        // the event or open the list unless the new listener does so itself.
        tuanFunction = functionSelectedListener;
    }

    @Override
    public int getDefIconId() {
        return PaladinResources.trackResource(R.drawable.chatplug_button_tuan);
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return tuanFunction;
    }

    @Override
    public int getType() {
        return 6;
    }

}
