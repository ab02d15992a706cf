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

    public PicassoViewController(Context context, String js, Point size, JSONObject intentData) {
        this.context = context;
        this.js = js;
        this.size = size;
        this.intentData = intentData;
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
        StringBuilder call = new StringBuilder("if (typeof ").append(method).append(" === 'function') ")
                .append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ",").append(args[i].toString());
        }
        call.append(')');
        try {
            engine.execJS(call.toString(), method);
        } catch (JSRuntimeException e) {
            Log.e(TAG, (alias == null ? "" : alias + ": ") + method + " failed: " + e.getMessage());
        }
    }
}
