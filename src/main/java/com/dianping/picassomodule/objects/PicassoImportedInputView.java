/*
 * Hosts a PicassoView into which an imported input's view controller renders a child controller,
 * and passes that child's messages on to the host container. createView builds the view and
 * forgets any earlier input. paintViewData may run on every paint, but it renders and wires the
 * message listener only when the input object differs by identity from the last one painted.
 * getModuleView hands back the same view. A SendEvent message is mapped by its tag through the
 * item's events map to a host method name, while a CallModuleMethod message names the host method
 * itself.
 */
package com.dianping.picassomodule.objects;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dianping.picasso.PicassoView;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.dianping.shield.dynamic.objects.DynamicModuleView;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ICommonHost;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.meituan.android.paladin.b;

import java.util.Map;

import org.json.JSONObject;

public class PicassoImportedInputView extends DynamicModuleView {

    private PicassoView picassoView;
    /**
     * Identity of the last input rendered; the check uses != rather than equals, so painting the
     * same object again neither re-renders nor re-registers the listener.
     */
    private PicassoImportedInput lastImportedInput;

    static {
        b.a("7a2aa02a37496b4b10d5c439fc5fe96e");
    }

    @Override
    public void createView(Context context) {
        picassoView = new PicassoView(context);
        lastImportedInput = null;
    }

    @Override
    public void paintViewData(final Object hostContainer, DynamicModuleViewItemData viewItemData) {
        // Captured by the listener below, which is only installed when the input changes, so later
        // paints with the same input keep dispatching through this paint's map.
        final Map objEvents = viewItemData.newViewInfo.getEvents();
        PicassoImportedInput input = ((PicassoImportedInputViewData)viewItemData.viewData).importedInput;
        if(input != null && input != lastImportedInput) {
            // Renders the child controller for this input's model and id into the shared view.
            input.viewController.renderChildVC(input.getModel(), input.vcId, picassoView);
            input.setMessageListener(new PicassoViewController.OnReceiveMsgListener() {
                @Override
                public void onReceiveMsg(JSONObject msg) {
                    if(hostContainer instanceof ICommonHost) {
                        // optInt yields 0 when "type" is missing or not numeric, and that 0 is
                        // then compared with the enum ordinals like any other value.
                        int type = msg.optInt("type");
                        if (type == DMConstant.SendMsgType.SendEvent.ordinal()) {
                            // A SendEvent is forwarded only if there is an events map, the tag is
                            // non-empty and the map holds a non-empty method name for that tag;
                            // otherwise it is dropped.
                            if(objEvents != null && !TextUtils.isEmpty(msg.optString("tag")) && !TextUtils.isEmpty((CharSequence)objEvents.get(msg.optString("tag")))) {
                                ((ICommonHost)hostContainer).callMethod((String)objEvents.get(msg.optString("tag")), msg.optJSONObject("data"));
                            }
                        } else if (type == DMConstant.SendMsgType.CallModuleMethod.ordinal() && !TextUtils.isEmpty(msg.optString("methodName"))) {
                            ((ICommonHost)hostContainer).callMethod(msg.optString("methodName"), msg.optJSONObject("data"));
                        }
                    }
                }
            });
            // Recorded only after rendering and wiring, so a null input never replaces the
            // remembered one.
            lastImportedInput = input;
        }
    }

    @Override
    public View getModuleView() {
        return picassoView;
    }
}
