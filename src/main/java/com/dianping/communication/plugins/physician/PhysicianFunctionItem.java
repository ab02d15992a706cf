/*
 * Chat function entry named "医师" whose type 7 matches the physician view holder's view type. Its
 * default listener records a tap event and then opens a SendCustomItemListFragment titled with the
 * item's name. setListener replaces that listener entirely rather than wrapping it.
 */
package com.dianping.communication.plugins.physician;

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

@ExtraFunctionItem(linkName = "Physician")
public class PhysicianFunctionItem extends AFunction {

    /**
     * Default selection handler; it is dropped, not chained, once setListener is called.
     */
    private IFunctionSelectedListener caseFunction = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction iFunction, WeakReference<Activity> activityWeakReference) {
            Activity context = activityWeakReference.get();
            // The activity is only weakly held and may already be gone; in that case nothing is
            // logged or shown.
            if (context == null) {
                return;
            }
            GAHelper.instance().contextStatisticsEvent(context, "function_anli_click", "function_anli_click", Integer.MAX_VALUE, "tap");

            SendCustomItemListFragment caseItemDialog = new SendCustomItemListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title",getName());
            caseItemDialog.setArguments(bundle);
            // The cast requires the host activity to be a FragmentActivity; the fragment is shown
            // under the tag "physician".
            caseItemDialog.show(((FragmentActivity) context).getSupportFragmentManager().beginTransaction(), "physician");
        }
    };

    static {
        PaladinResources.register("dc3e00c4c4d0c3b45700d977000b03f5");
    }

    public PhysicianFunctionItem() {
        super("医师");
    }

    @Override
    public void setListener(IFunctionSelectedListener iFunctionSelectedListener) {
        caseFunction = iFunctionSelectedListener;
    }

    @Override
    public int getDefIconId() {
        return PaladinResources.resolve(R.drawable.chatplug_button_case);
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return caseFunction;
    }

    @Override
    public int getType() {
        return 7;
    }
}
