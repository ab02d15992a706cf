/*
 * Shows a PicassoInput in a PicassoView and forwards the view's notifications to the host object
 * given to bindData. bindView builds a new view and clears the remembered input. bindData then
 * installs the event observer and sets the input only when it differs from the last one set.
 */
package com.dianping.picassomodule.objects;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoNotificationCenter;
import com.dianping.picasso.PicassoView;
import com.dianping.shield.dynamic.objects.DynamicCellItem;
import com.dianping.shield.dynamic.objects.DynamicViewObject;
import com.dianping.shield.dynamic.protocols.ICommonHost;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.meituan.android.paladin.Paladin;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class PicassoViewObject extends DynamicViewObject {

    private PicassoView picassoView;
    /**
     * Reset in bindView, so the first bindData after a new view always sets the input.
     */
    private PicassoInput lastPicassoInput;

    static {
        Paladin.register("fff880ba8f97cab519262956a217f0e9");
    }

    @Override
    public void bindData(Object o, DynamicCellItem dynamicCellItem) {
        Map events = dynamicCellItem.viewInfo.getEvents();
        if (events != null) {
            picassoView.setObserver(new PicassoNotificationCenter.NotificationListener() {
                @Override
                public void notificationName(int i, String s, String eventKey, String eventData) {
                    // The notification's event key is mapped to a method name through the cell's
                    // event map; keys without a non-empty name are dropped.
                    if (o instanceof ICommonHost && !TextUtils.isEmpty((CharSequence) events.get(eventKey))) {

                        ((ICommonHost) o).callMethod((String) events.get(eventKey),
                                DMUtils.strToEventParams(eventData));
                    }
                }
            });
        }

        PicassoInput picassoInput = ((PicassoInputObject) dynamicCellItem.cellObject).picassoInput;

        // A reference comparison: a new PicassoInput with equal content is still set again.
        if (picassoInput != null && picassoInput != lastPicassoInput) {
            picassoView.setPicassoInput(picassoInput);
            lastPicassoInput = picassoInput;
        }
    }

    @Override
    public android.view.View createView() {
        return picassoView;
    }

    @Override
    public void bindView(Object o, Context context, @Nullable DynamicCellItem dynamicCellItem) {
        picassoView = new PicassoView(context);
        lastPicassoInput = null;
    }
}
