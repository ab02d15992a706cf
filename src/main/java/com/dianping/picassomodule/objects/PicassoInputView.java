/*
 * Shows a PicassoInput in a PicassoView and turns notifications raised by that view into host
 * method calls through the item's events map. Each paint with a non-null events map installs a
 * fresh observer, so notifications follow the newest map. The input itself is pushed to the view
 * only when its identity changes. getModuleView returns the view made in createView.
 */
package com.dianping.picassomodule.objects;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoNotificationCenter;
import com.dianping.picasso.PicassoView;
import com.dianping.shield.dynamic.objects.DynamicModuleView;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ICommonHost;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.meituan.android.paladin.b;

import java.util.Map;

public class PicassoInputView extends DynamicModuleView {

    private PicassoView picassoView;
    /**
     * Last input pushed to the view, compared by identity so repeated paints with the same object
     * skip setPicassoInput.
     */
    private PicassoInput lastInput;

    static {
        b.a("fff880ba8f97cab519262956a217f0e9");
    }

    @Override
    public void createView(Context context) {
        picassoView = new PicassoView(context);
        lastInput = null;
    }

    @Override
    public void paintViewData(final Object hostContainer, DynamicModuleViewItemData viewItemData) {
        final Map objEvents = viewItemData.newViewInfo.getEvents();
        if(objEvents != null) {
            // Replaced on every such paint; when the map is null the observer from an earlier
            // paint, if any, is left in place.
            picassoView.setObserver(new PicassoNotificationCenter.NotificationListener() {
                @Override
                public void notificationName(int type, String name, String eventName, String params) {
                    // The notification's event name selects the host method, and its params string
                    // is converted by DMUtils.strToEventParams before the call; unknown or empty
                    // mappings are ignored.
                    if (hostContainer instanceof ICommonHost && !TextUtils.isEmpty((CharSequence) objEvents.get(eventName))) {
                        ((ICommonHost)hostContainer).callMethod((String) objEvents.get(eventName), DMUtils.strToEventParams(params));
                    }
                }
            });
        }
        PicassoInput input = ((PicassoInputViewData)viewItemData.viewData).input;
        // A null input leaves the view and lastInput as they were.
        if(input != null && input != lastInput) {
            picassoView.setPicassoInput(input);
            lastInput = input;
        }
    }

    @Override
    public View getModuleView() {
        return picassoView;
    }
}
