/*
 * Renders a Picasso model into an existing view by looking up the wrapper registered for the
 * model's type and asking it to refresh the view.
 */
package com.dianping.picassocontroller.render;

import android.support.annotation.UiThread;

import com.dianping.picasso.PicassoView;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.meituan.android.paladin.b;

public class RenderUtil {

    static {
        b.a("31c17907ddfd8c9c75e6860031cc953d");
    }

    @UiThread
    public static void render(PicassoVCHost host, PicassoView view, PicassoModel viewData) {
        BaseViewWrapper wrapper = PicassoViewMap.getViewWrapper(viewData.type);
        // An unregistered type yields no wrapper and leaves the view unchanged; callers must be on
        // the UI thread.
        if (wrapper != null){
            wrapper.refreshView(view,viewData,view);
        }
    }
}
