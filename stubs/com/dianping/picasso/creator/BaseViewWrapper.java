package com.dianping.picasso.creator;

import android.content.Context;
import android.view.View;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoHostRegistry;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.vc.PicassoVCMethods;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Picasso renderer's view wrapper (the maker's renderer, not in the tree): makes
 * the view of one view kind, reads its model (getDecodingFactory) and brings the view up to a new
 * model. An action the page binds on the view is handed to the page of the model's host
 * (dispatchActionByNative with the view's id, the action and its data).
 */
public abstract class BaseViewWrapper<V extends View, M extends PicassoModel> {

    public abstract V createView(Context context);

    public abstract void updateView(V view, PicassoView picassoView, M model, M oldModel);

    public abstract DecodingFactory<M> getDecodingFactory();

    /** The models of the views inside this one (none for a plain view). */
    public PicassoModel[] getSubModels(M model) {
        return null;
    }

    /** Binds the action on the view; false when the view kind has no such action. */
    protected boolean bindAction(V view, M model, String action) {
        return false;
    }

    protected boolean bindClickAction(V view, M model, String action) {
        return false;
    }

    protected void unbindActions(V view, M model) {
    }

    /** Tells the model's page that the action happened on its view. */
    protected void callAction(M model, String action, JSONObject data) {
        PicassoHost host = PicassoHostRegistry.getHost(model.hostId);
        if (!(host instanceof PicassoVCHost)) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("viewId", model.viewId).put("action", action).put("data", data == null ? new JSONObject() : data);
        } catch (JSONException ignored) {
        }
        ((PicassoVCHost) host).dispatchEvent(PicassoVCMethods.dispatchActionByNative, event);
    }
}
