/*
 * Adds the "case" entry to the chat function panel; tapping it logs a click statistic and opens a
 * SendCustomItemListFragment dialog titled with this function's name. The tap handler lives in a
 * replaceable field, so getListener returns whatever setListener last stored, starting with the
 * built-in handler. The type code 4 returned here is the same value the case view holder registers
 * as its viewType and CaseIMMessage passes to getTranslate.
 */
package com.dianping.communication.plugins.cases;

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

@ExtraFunctionItem(linkName = "Case")
public class CaseFuntionItem extends AFunction {

    static {
        PaladinResources.register("252ff7f3e4871f312d78a74c19eb90a7");
    }

    private IFunctionSelectedListener caseFunction = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction iFunction, WeakReference<Activity> reference) {
            // The activity is only weakly held and may already be collected; in that case the tap
            // does nothing, with no statistic and no dialog.
            Activity activity = reference.get();
            if (activity == null) {
                return;
            }
            GAHelper.instance().contextStatisticsEvent(activity, "function_anli_click", "function_anli_click", Integer.MAX_VALUE, "tap");
            // 展示发送自定义消息列表
            SendCustomItemListFragment fragment = new SendCustomItemListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", getName());
            fragment.setArguments(bundle);
            // The cast requires the host activity to be a FragmentActivity, otherwise it throws
            // ClassCastException; the dialog is added under the tag "case".
            fragment.show(((FragmentActivity) activity).getSupportFragmentManager().beginTransaction(), "case");
        }
    };

    public CaseFuntionItem() {
        // Passes the Chinese label for "case" to the parent as this function's display name.
        super("案例");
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
    public void setListener(IFunctionSelectedListener listener) {
        // Replacing the listener drops the built-in handler, so the statistic and the dialog
        // happen only if the new listener does them itself.
        this.caseFunction = listener;
    }


    @Override
    public int getType() {
        // Code 4 ties this entry to the case view holder's viewType "4" and to the translator
        // CaseIMMessage fetches with getTranslate(4).
        return 4;
    }
}
