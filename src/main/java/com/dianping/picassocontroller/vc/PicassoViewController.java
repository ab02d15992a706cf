package com.dianping.picassocontroller.vc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.jscore.JSExecutor;
import com.dianping.jscore.JSRuntimeException;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.monitor.PerfErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The controller of one Picasso page: it runs the page's bundle in a JS engine, hands the page its
 * data and size, tells it of its life cycle (the functions PicassoVCMethods names, when the bundle
 * defines them) and holds the PicassoView the page draws into.
 */
public class PicassoViewController {

    private static final String TAG = "PicassoViewController";

    /** The page's name for logs and the debug server. */
    public String alias;

    private final Context context;
    private final String js;
    private final Point size;
    private final JSONObject intentData;
    private ViewGroup container;
    private PicassoView picassoView;
    private JSExecutor engine;

    /** Hears the messages the page sends to native. */
    public interface OnReceiveMsgListener {
        void onReceiveMsg(JSONObject msg);
    }

    /** The page's name (its bundle's url) for the monitor. */
    public String pageName;
    /** The model the bundle computed last (computeModel). */
    public PicassoModel picassoModel;
    private JSONObject options;
    private int loadMode;
    private OnReceiveMsgListener listener;
    private PerfErrorListener errorListener;

    public PicassoViewController(Context context, String js, Point size, JSONObject intentData) {
        this.context = context;
        this.js = js;
        this.size = size;
        this.intentData = intentData;
    }

    /** A controller that computes its page's model with no view: options hold width, height and extraData. */
    public PicassoViewController(Context context, String js, JSONObject data, JSONObject options, String pageName) {
        this(context, js, (Point) null, data);
        this.options = options;
        this.pageName = pageName;
        this.alias = pageName;
    }

    public void setLoadMode(int loadMode) {
        this.loadMode = loadMode;
    }

    public void setListener(OnReceiveMsgListener listener) {
        this.listener = listener;
    }

    public void setErrorListener(PerfErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /** Runs the bundle (once), then calls its function of that name with the page's data and options. */
    public void evaluate(String method) {
        if (engine == null && !runBundle()) {
            return;
        }
        dispatch(method, intentData == null ? new JSONObject() : intentData, options == null ? new JSONObject() : options);
    }

    /** Calls the bundle's function of that name with the event's data. */
    public void dispatchEvent(String eventName, JSONObject data) {
        dispatch(eventName, data == null ? new JSONObject() : data);
    }

    /**
     * The page's model: what the bundle's layout function returns for the options, as JSON. The
     * null model when the bundle has no layout function, returns nothing or fails.
     */
    public PicassoModel computeModel() {
        if (engine == null && !runBundle()) {
            return new PicassoModel(null);
        }
        String method = PicassoVCMethods.dispatchLayoutByNative;
        String script = "typeof " + method + " === 'function' ? JSON.stringify(" + method + "("
                + (options == null ? "{}" : options.toString()) + ")) : undefined";
        try {
            String json = engine.execJS(script, method);
            return new PicassoModel("undefined".equals(json) ? null : json);
        } catch (JSRuntimeException e) {
            onError(e);
            return new PicassoModel(null);
        }
    }

    private boolean runBundle() {
        engine = JSExecutor.create();
        try {
            engine.execJS(js, alias == null ? TAG : alias);
            return true;
        } catch (JSRuntimeException e) {
            engine = null;
            onError(e);
            return false;
        }
    }

    private void onError(JSRuntimeException e) {
        Log.e(TAG, (alias == null ? "" : alias + ": ") + e.getMessage());
        if (errorListener != null) {
            errorListener.onError(e);
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setPicassoView(PicassoView picassoView) {
        this.picassoView = picassoView;
    }

    /** The page's view in parent; subclasses inflate their own layout and set its PicassoView. */
    public View onCreateView(ViewGroup parent) {
        PicassoView view = new PicassoView(context);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPicassoView(view);
        return view;
    }

    /** Puts the page's view in the container, runs the bundle and loads the page with its data and size. */
    public void start() {
        if (container != null) {
            onCreateView(container);
        }
        engine = JSExecutor.create();
        try {
            engine.execJS(js, alias == null ? TAG : alias);
        } catch (JSRuntimeException e) {
            engine = null;
            throw e;
        }
        JSONObject frame = new JSONObject();
        try {
            frame.put("width", size == null ? 0 : size.x);
            frame.put("height", size == null ? 0 : size.y);
        } catch (JSONException ignored) {
        }
        dispatch(PicassoVCMethods.onLoad, intentData == null ? new JSONObject() : intentData, frame);
    }

    /** Loads the page again with its data and options. */
    public void onLoad() {
        evaluate(PicassoVCMethods.onLoad);
    }

    /** Computes the page's model again. */
    public void layout() {
        picassoModel = computeModel();
    }

    public void onAppear() {
        dispatch(PicassoVCMethods.onAppear);
    }

    public void onDisappear() {
        dispatch(PicassoVCMethods.onDisappear);
    }

    public void onDestroy() {
        dispatch(PicassoVCMethods.onDestroy);
        engine = null;
    }

    /** No bridge module of this page waits for a result, so there is nothing to hand it to. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Calls the bundle's function of that name, with JSON arguments, when the bundle defines it. */
    private void dispatch(String method, JSONObject... args) {
        if (engine == null) {
            return;
        }
        StringBuilder call = new StringBuilder("typeof ").append(method).append(" === 'function' ? JSON.stringify(")
                .append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ",").append(args[i].toString());
        }
        call.append(")) : undefined");
        String result;
        try {
            result = engine.execJS(call.toString(), method);
        } catch (JSRuntimeException e) {
            onError(e);
            return;
        }
        // An object the page's function returns is its message to native.
        if (listener != null && result != null && result.startsWith("{")) {
            try {
                listener.onReceiveMsg(new JSONObject(result));
            } catch (JSONException ignored) {
            }
        }
    }
}
