/*
 * Adds a chat extra-function entry under the link name "Report". When it is selected, its default
 * listener opens IMPicassoActivity with the script name from getJsVCName() and the chat's
 * base-info JSON. getType returns 32, which matches the viewType "32" that ReportViewHolder
 * declares for the same link name.
 */
package com.dianping.communication.plugins.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dianping.communication.ui.IMPicassoActivity;
import com.dianping.communication.utils.ImJsonUtils;
import com.dianping.parrot.annotation.ExtraFunctionItem;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.function.AFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.mvp.IView;
import com.meituan.android.paladin.PaladinResources;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

@ExtraFunctionItem(linkName = "Report")
public class ReportFunction extends AFunction {

    static {
        PaladinResources.record("1e69fd99748ac98c4982b97add072228");
    }

    public ReportFunction() {
        super("举报");
    }

    /**
     * Default selection handler, which setListener can replace. The activity is held weakly, so a
     * selection after the activity is gone does nothing, and a non-IView activity is skipped as
     * well.
     */
    private IFunctionSelectedListener listener = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction function, WeakReference<Activity> activity) {
            if (activity != null && activity.get() != null) {
                Activity act = activity.get();
                if (act instanceof IView) {
                    JSONObject object =  ImJsonUtils.buildImBaseInfo((IView)act);
                    Bundle bundle = new Bundle();
                    // Despite the key name, "url" carries the script name passed on to
                    // IMPicassoActivity. "imBaseInfo" carries the serialized JSON.
                    bundle.putString("url", getJsVCName());
                    bundle.putString("imBaseInfo", object.toString());
                    Intent intent = new Intent(act, IMPicassoActivity.class);
                    intent.putExtras(bundle);
                    act.startActivity(intent);
                }
            }
        }
    };

    @Override
    public void setListener(IFunctionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return listener;
    }

    @Override
    public int getDefIconId() {
        // 0 is not a valid resource id, so this entry supplies no default icon.
        return 0;
    }

    @Override
    public int getType() {
        return 32;
    }
}
