/*
 * Attaches BasicStatisticModel objects to Android views under two separate tag keys, one for click
 * info and one for view info, and reads them back.
 */
package com.dianping.ditingcore.util;

import android.view.View;

import com.dianping.ditingcore.model.BasicStatisticModel;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public final class ViewTagUtil {
    static {
        b.a("7f52b038093a24211e9e7139cc3dd6a3");
    }
    ViewTagUtil() {}

    /**
     * A null info leaves any tag already set in place rather than clearing it.
     */
    public static void setClickInfo(View v, BasicStatisticModel info) {
        if(info != null)
            v.setTag(R.id.dtanalytic_tag_click, info);
    }

    public static void setViewInfo(View v, BasicStatisticModel info) {
        if(info != null)
            v.setTag(R.id.dtanalytic_tag_view, info);
    }

    /**
     * Returns null when no tag is set or when the tag under this key holds some other type.
     */
    public static BasicStatisticModel getClickInfo(View v) {
        Object obj = v.getTag(R.id.dtanalytic_tag_click);
        if(obj instanceof BasicStatisticModel) {
            return (BasicStatisticModel)obj;
        }
        return null;
    }

    public static BasicStatisticModel getViewInfo(View v) {
        Object obj = v.getTag(R.id.dtanalytic_tag_view);
        if(obj instanceof BasicStatisticModel) {
            return (BasicStatisticModel)obj;
        }
        return null;
    }
}
