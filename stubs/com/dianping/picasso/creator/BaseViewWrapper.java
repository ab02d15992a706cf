package com.dianping.picasso.creator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.model.params.PicassoModelParams;
import com.dianping.picasso.view.command.BaseViewCommandModel;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoHostRegistry;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.vc.PicassoVCMethods;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the Picasso renderer's view wrapper (the maker's renderer, not in the tree): makes
 * the view of one view kind, reads its model (getDecodingFactory) and brings the view up to a new
 * model. An action the page binds on the view is handed to the page of the model's host
 * (dispatchActionByNative with the view's id, the action and its data).
 */
public abstract class BaseViewWrapper<V extends View, M extends PicassoModel> {

    private final Map<View, M> shown = new WeakHashMap<>();

    public abstract V createView(Context context);

    public abstract void updateView(V view, PicassoView picassoView, M model, M oldModel);

    public abstract DecodingFactory<M> getDecodingFactory();

    /** Places the view at its model's frame (pixels) in its parent. */
    public void updateFrame(View view, PicassoModel model) {
        PicassoModelParams params = model.getViewParams();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(params.width, params.height);
        } else {
            layoutParams.width = params.width;
            layoutParams.height = params.height;
        }
        view.setLayoutParams(layoutParams);
        view.setX(params.x);
        view.setY(params.y);
    }

    /** Brings the view up to the model, the model it showed before being the old one. */
    @SuppressWarnings("unchecked")
    public void refreshView(View view, PicassoModel model, PicassoView picassoView) {
        M last = shown.get(view);
        updateView((V) view, picassoView, (M) model, last);
        shown.put(view, (M) model);
    }

    /** Carries out a page's command to the view; a view kind without commands does nothing. */
    public void handleCommandView(View innerView, BaseViewCommandModel commandModel, PicassoModel model) {
    }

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
    protected void callAction(PicassoModel model, String action, JSONObject data) {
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
