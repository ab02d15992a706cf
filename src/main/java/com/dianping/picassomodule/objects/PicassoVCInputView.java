/*
 * Shows a controller-backed PicassoVCInput in a PicassoView and links both of its event channels
 * to the host container. On every paint with an events map, a new observer maps view notifications
 * by event name to host methods. When the input object changes, the input is painted and given a
 * load listener. That listener handles SendEvent messages by looking up their tag in the events
 * map, and CallModuleMethod messages by calling the method they name. objEvents is captured
 * separately by each listener, so the observer uses the latest map while the load listener keeps
 * the map from the paint that installed it.
 */
package com.dianping.picassomodule.objects;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dianping.picasso.PicassoNotificationCenter;
import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.shield.dynamic.objects.DynamicModuleView;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ICommonHost;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.dynamic.utils.DMUtils;
import com.meituan.android.paladin.b;

import java.util.Map;

import org.json.JSONObject;

public class PicassoVCInputView extends DynamicModuleView {

    private PicassoView picassoView;
    /**
     * Identity of the last input painted; unlike the other two views, createView does not reset
     * it.
     */
    private PicassoVCInput lastVCInput;

    static {
        b.a("458b048850e8df1afb08acd913524b95");
    }

    @Override
    public void createView(Context context) {
        picassoView = new PicassoView(context);
    }

    @Override
    public void paintViewData(final Object hostContainer, DynamicModuleViewItemData viewItemData) {
        final Map objEvents = viewItemData.newViewInfo.getEvents();
        if(objEvents != null) {
            // Rebuilt on each paint so it dispatches through the current events map; a null map
            // leaves any earlier observer in place.
            picassoView.setObserver(new PicassoNotificationCenter.NotificationListener() {
                @Override
                public void notificationName(int type, String name, String eventName, String params) {
                    if (hostContainer instanceof ICommonHost && !TextUtils.isEmpty((CharSequence) objEvents.get(eventName))) {
                        ((ICommonHost)hostContainer).callMethod((String) objEvents.get(eventName), DMUtils.strToEventParams(params));
                    }
                }
            });
        }
        PicassoVCInput vcInput = ((PicassoVCInputViewData)viewItemData.viewData).vcInput;
        if(vcInput != null && lastVCInput != vcInput) {
            // Paints the controller input into the view before the listener is attached.
            picassoView.paintPicassoInput(vcInput);
            // Dispatches messages the same way as PicassoImportedInputView, but it is registered
            // on the input through setLoadListener instead of a message listener.
            vcInput.setLoadListener(new PicassoViewController.OnReceiveMsgListener() {
                @Override
                public void onReceiveMsg(JSONObject msg) {
                    if(hostContainer instanceof ICommonHost) {
                        // A missing or non-numeric type reads as 0 and is compared with the
                        // ordinals like any other value.
                        int type = msg.optInt("type");
                        if (type == DMConstant.SendMsgType.SendEvent.ordinal()) {
                            if(objEvents != null && !TextUtils.isEmpty(msg.optString("tag")) && !TextUtils.isEmpty((CharSequence)objEvents.get(msg.optString("tag")))) {
                                ((ICommonHost)hostContainer).callMethod((String)objEvents.get(msg.optString("tag")), msg.optJSONObject("data"));
                            }
                        } else if (type == DMConstant.SendMsgType.CallModuleMethod.ordinal() && !TextUtils.isEmpty(msg.optString("methodName"))) {
                            ((ICommonHost)hostContainer).callMethod(msg.optString("methodName"), msg.optJSONObject("data"));
                        }
                    }
                }
            });
            // Set last, so the same input object on the next paint skips repainting and
            // re-registration.
            lastVCInput = vcInput;
        }
    }

    @Override
    public View getModuleView() {
        return picassoView;
    }
}
