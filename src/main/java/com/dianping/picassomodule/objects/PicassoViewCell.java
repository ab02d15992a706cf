/*
 * Shows a child controller's rendering in a PicassoView and routes the child's messages to the
 * host. bindView makes a new view and clears lastInput. That makes the next bindData render again,
 * while a repeated bindData with the same input is skipped. createView returns the view made by
 * bindView, so it is null before bindView runs.
 */
package com.dianping.picassomodule.objects;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.dianping.shield.dynamic.objects.DynamicCellItem;
import com.dianping.shield.dynamic.objects.DynamicViewObject;
import com.dianping.shield.dynamic.protocols.ICommonHost;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.meituan.android.paladin.PaladinResources;

import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class PicassoViewCell extends DynamicViewObject {

    private PicassoView picassoView;
    private PicassoImportedInput lastInput;

    static {
        PaladinResources.register("7a2aa02a37496b4b10d5c439fc5fe96e");
    }

    @Override
    public void bindData(final Object host, final DynamicCellItem d1) {
        final Map<String, String> events = d1.viewInfo.getEvents();

        // cellObject is cast without a check, so it must be a PicassoInputCell.
        PicassoInputCell cell = (PicassoInputCell) d1.cellObject;
        PicassoImportedInput input = cell.input;
        if (input != null && input != lastInput) {
            input.viewController.renderChildVC(input.getModel(), input.vcId, picassoView);
            // Messages are handled only for an ICommonHost. A SendEvent message whose tag maps to
            // a name in the view's events calls that method. A CallModuleMethod message calls its
            // methodName directly. In both cases the message's "data" object is passed on.
            input.setMessageListener(new PicassoViewController.OnReceiveMsgListener() {
                @Override
                public void onReceiveMsg(JSONObject msg) {
                    if (host instanceof ICommonHost) {
                        int type = msg.optInt("type");
                        if (type == DMConstant.SendMsgType.SendEvent.ordinal()) {
                            if (events != null && !TextUtils.isEmpty(msg.optString("tag")) && !TextUtils.isEmpty(events.get(msg.optString("tag")))) {
                                ((ICommonHost) host).callMethod(events.get(msg.optString("tag")), msg.optJSONObject("data"));
                            }
                        } else if (type == DMConstant.SendMsgType.CallModuleMethod.ordinal()) {
                            if (!TextUtils.isEmpty(msg.optString("methodName"))) {
                                ((ICommonHost) host).callMethod(msg.optString("methodName"), msg.optJSONObject("data"));
                            }
                        }
                    }
                }
            });
            // Remembered so that rebinding the same input into the same view does not render it
            // again or replace its listener.
            lastInput = input;
        }
    }

    @Override
    public View createView() {
        return picassoView;
    }

    @Override
    public void bindView(Object host, Context context, @Nullable DynamicCellItem d1) {
        picassoView = new PicassoView(context);
        lastInput = null;
    }

}
