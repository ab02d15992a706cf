/*
 * Shows a view-controller Picasso input in a PicassoView and routes what the view sends back to
 * the host object passed to bindData. bindView creates the view that createView returns and
 * bindData paints, so bindView must run before bindData. Events go through two paths, view
 * notifications and controller messages, and both end in ICommonHost.callMethod. An event key or
 * message tag only triggers a call when the cell's event map gives it a non-empty method name.
 */
package com.dianping.picassomodule.objects;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dianping.picasso.PicassoNotificationCenter;
import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.dianping.shield.dynamic.objects.DynamicCellItem;
import com.dianping.shield.dynamic.objects.DynamicViewObject;
import com.dianping.shield.dynamic.protocols.ICommonHost;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.meituan.android.paladin.Paladin;

import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class PicassoVCViewObject extends DynamicViewObject {

    private PicassoView picassoView;
    /**
     * The last input painted; bindData compares against it by reference to avoid repainting the
     * same input.
     */
    private PicassoVCInput lastVCInput;

    static {
        Paladin.register("458b048850e8df1afb08acd913524b95");
    }

    @Override
    public void bindData(Object o, DynamicCellItem dynamicCellItem) {
        Map events = dynamicCellItem.viewInfo.getEvents();
        if (events != null) {
            // A fresh observer replaces the previous one on each bind, so it always captures the
            // current host and event map.
            picassoView.setObserver(new PicassoNotificationCenter.NotificationListener() {
                @Override
                public void notificationName(int i, String s, String eventKey, String eventData) {
                    if (o instanceof ICommonHost && !TextUtils.isEmpty((CharSequence) events.get(eventKey))) {

                        ((ICommonHost) o).callMethod((String) events.get(eventKey),
                                DMUtils.strToEventParams(eventData));
                    }
                }
            });
        }

        PicassoVCInput vcInput = ((PicassoVCInputObject) dynamicCellItem.cellObject).vcInput;
        // Repaints and re-registers the load listener only for a new input instance; rebinding the
        // same object does nothing here.
        if (vcInput != null && lastVCInput != vcInput) {
            picassoView.paintPicassoInput(vcInput);
            vcInput.setLoadListener(new PicassoViewController.OnReceiveMsgListener() {
                @Override
                public void onReceiveMsg(JSONObject jsonObject) {
                    if (o instanceof ICommonHost) {
                        // A missing "type" reads as 0 through optInt, and is then matched against
                        // the enum ordinals like any other value.
                        int sendMsgType = jsonObject.optInt("type");
                        if (sendMsgType == DMConstant.SendMsgType.SendEvent.ordinal()) {
                            if(events != null && !TextUtils.isEmpty(jsonObject.optString("tag")) && !TextUtils.isEmpty((CharSequence) events.get(jsonObject.optString("tag")))) {
                                ((ICommonHost) o).callMethod((String) events.get(jsonObject.optString("tag")),
                                        jsonObject.optJSONObject("data"));
                            }
                        } else if (sendMsgType == DMConstant.SendMsgType.CallModuleMethod.ordinal()) {
                            // CallModuleMethod calls the named method directly and does not
                            // consult the cell's event map.
                            if (!TextUtils.isEmpty(jsonObject.optString("methodName"))) {
                                ((ICommonHost) o).callMethod(jsonObject.optString("methodName"),
                                        jsonObject.optJSONObject("data"));
                            }
                        }

                    }
                }
            });
            lastVCInput = vcInput;
        }
    }

    @Override
    public android.view.View createView() {
        return picassoView;
    }

    @Override
    public void bindView(Object o, Context context, @Nullable DynamicCellItem dynamicCellItem) {
        // Each bind creates a new PicassoView, which createView then hands out.
        picassoView = new PicassoView(context);
    }
}
