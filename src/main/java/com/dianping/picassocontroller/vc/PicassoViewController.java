package com.dianping.picassocontroller.vc;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.jscore.Value;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.monitor.MonitorInfo;
import com.dianping.picassocontroller.monitor.PerfMonitor;
import com.dianping.picassocontroller.widget.INavBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The controller of one Picasso page: a PicassoVCHost whose script is the page's bundle. It hands
 * the page its data and size, tells it of its life cycle (the functions PicassoVCMethods names,
 * when the bundle defines them) and holds the PicassoView the page draws into. The page runs on
 * the JS thread of the app's main JS engine; the bridge modules it calls get this host.
 */
public class PicassoViewController extends PicassoVCHost {

    private static final String TAG = "PicassoViewController";

    /** The page's name for logs and the debug server. */
    public String alias;

    private final Point size;
    private final JSONObject intentData;
    private ViewGroup container;

    /** Hears the messages the page sends to native. */
    public interface OnReceiveMsgListener {
        void onReceiveMsg(JSONObject msg);
    }

    /** The model the bundle computed last (computeModel). */
    public PicassoModel picassoModel;
    private JSONObject options;
    private int loadMode;
    private OnReceiveMsgListener listener;
    private final BiMap<String, View> views = new BiMap<>();

    public PicassoViewController(Context context, String js, Point size, JSONObject intentData) {
        super(context, js, intentData, null, null, false);
        this.size = size;
        this.intentData = intentData;
    }

    /** A controller that computes its page's model with no view: options hold width, height and extraData. */
    public PicassoViewController(Context context, String js, JSONObject data, JSONObject options, String pageName) {
        super(context, js, data, options, pageName, false);
        this.size = null;
        this.intentData = data;
        this.options = options;
        this.alias = pageName;
    }

    /**
     * A controller whose page runs on an engine of its own turn (roundRobin) or on the main engine;
     * data and options as above.
     */
    public PicassoViewController(Context context, String js, JSONObject data, JSONObject options, String pageName, boolean roundRobin) {
        super(context, js, data, options, pageName, roundRobin);
        this.size = null;
        this.intentData = data;
        this.options = options;
        this.alias = pageName;
    }

    private final PerfMonitor perfMonitor = new PerfMonitor();

    /**
     * The monitor of this controller's own steps (its listeners hear only this controller's, and go
     * with it); the engine's monitor (getMonitor) times the steps of all its hosts.
     */
    public PerfMonitor getPerfMonitor() {
        return perfMonitor;
    }

    /** Calls the page's function of that name with the arguments. */
    public void invokeMethod(String method, Object... args) {
        dispatchEvent(method, args);
    }

    /** Calls the page's function of that name with the arguments, and waits for what it returns. */
    public Value invokeSyncMethod(String method, Object... args) {
        return evaluate(method, args);
    }

    /** The view of the page's view controller with that id: a child VC's, or null when none is shown. */
    public PicassoView findPicassoView(int vcId) {
        return childViews.get(vcId);
    }

    /** Ends the page (onDestroy). */
    public void destroy() {
        onDestroy();
    }

    public void setLoadMode(int loadMode) {
        this.loadMode = loadMode;
    }

    public void setListener(OnReceiveMsgListener listener) {
        this.listener = listener;
    }

    /** Calls the bundle's function of that name with the page's data and options, and waits for it. */
    public void evaluate(String method) {
        onResult(evaluate(method, data(intentData), data(options)));
    }

    /** Calls the bundle's function of that name with the event's data. */
    public void dispatchEvent(String eventName, JSONObject data) {
        dispatchEvent(eventName, (Object) data(data));
    }

    /**
     * The page's model: what the bundle's layout function returns for the options, as JSON. The
     * null model when the bundle has no layout function, returns nothing or fails.
     */
    /** The model the controller laid out last; null before its first layout. */
    public PicassoModel getViewModel() {
        return picassoModel;
    }

    /** The model the controller laid out last, as a module's view data reads it. */
    public PicassoModel getLastPModel() {
        return picassoModel;
    }

    public PicassoModel computeModel() {
        Value model = evaluate(PicassoVCMethods.dispatchLayoutByNative, data(options));
        return new PicassoModel(model.isUndefined() ? null : model.string());
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /** Shows the page in the container: the page's view is made in it. */
    public void attachView(ViewGroup container) {
        setContainer(container);
        onCreateView(container);
    }

    private INavBar navBar;

    /** The title bar the page's navigator module sets its title and buttons on; null when none. */
    public INavBar getNavBar() {
        return navBar;
    }

    public void setNavBar(INavBar navBar) {
        this.navBar = navBar;
    }

    /** The page's view in parent; subclasses inflate their own layout and set its PicassoView. */
    public View onCreateView(ViewGroup parent) {
        PicassoView view = new PicassoView(getContext());
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPicassoView(view);
        return view;
    }

    /** Puts the page's view in the container and loads the page with its data and size. */
    public void start() {
        if (container != null) {
            onCreateView(container);
        }
        JSONObject frame = new JSONObject();
        try {
            frame.put("width", size == null ? 0 : size.x);
            frame.put("height", size == null ? 0 : size.y);
        } catch (JSONException ignored) {
        }
        dispatchEvent(PicassoVCMethods.onLoad, data(intentData), frame);
    }

    /** Loads the page again with its data and options. */
    public void onLoad() {
        dispatchEvent(PicassoVCMethods.onLoad, data(intentData), data(options));
    }

    /** Computes the page's model again. */
    public void layout() {
        picassoModel = computeModel();
    }

    public void onAppear() {
        dispatchEvent(PicassoVCMethods.onAppear);
    }

    public void onDisappear() {
        dispatchEvent(PicassoVCMethods.onDisappear);
    }

    public void onDestroy() {
        destroy2();
    }

    // The page's child VCs (a popover's content, ...), known to the page by id: the page's script
    // routes a call to one (callChildVCByNative) and lays one out (dispatchChildLayoutByNative).
    private final Map<Integer, PicassoView> childViews = new ConcurrentHashMap<>();

    /** Calls the child VC's method: the page's callChildVCByNative gets {__vcid__, __method__, params}. */
    public void callChildVCMethod(int vcId, String method, JSONObject params) {
        JSONObject call = new JSONObject();
        try {
            call.put("__vcid__", vcId);
            call.put("__method__", method);
            call.put("params", params);
        } catch (JSONException ignored) {
        }
        dispatchEvent(PicassoVCMethods.callChildVCByNative, call);
    }

    /** The child VC's model: what the page's dispatchChildLayoutByNative returns for the options ({vcId}). */
    public PicassoModel computeChildVCModel(JSONObject options) {
        long start = System.currentTimeMillis();
        Value model = evaluate(PicassoVCMethods.dispatchChildLayoutByNative, data(options));
        MonitorInfo info = monitorInfo;
        if (info != null) {
            info.record(PicassoVCMethods.dispatchChildLayoutByNative, start, System.currentTimeMillis(), null);
        }
        return new PicassoModel(model.isUndefined() ? null : model.string());
    }

    private volatile MonitorInfo monitorInfo;

    /** The monitor info a child VC's layout is recorded in (an imported input's); null: none. */
    public void setMonitorInfo(MonitorInfo monitorInfo) {
        this.monitorInfo = monitorInfo;
    }

    /** Shows the child VC's model in the view, which is then the child VC's view. */
    public void renderChildVC(PicassoModel model, int vcId, PicassoView view) {
        childViews.put(vcId, view);
        view.setVCHost(this);
        view.paintModel(model);
    }

    /** The view of the child VC with that id, null when none is shown. */
    public View getVCView(int vcId) {
        return childViews.get(vcId);
    }

    /** The page's own view. */
    public View getHostView() {
        return getPicassoView();
    }

    /**
     * Keeps the view a view kind made for the page's view with that id (one id, one view: a view
     * kept again under another id leaves its old one).
     */
    public void addView(View view, String viewId) {
        synchronized (views) {
            views.put(viewId, view);
        }
    }

    /** The view kept for the page's view with that id, null when there is none. */
    public View getViewById(String viewId) {
        synchronized (views) {
            return views.get(viewId);
        }
    }

    private static JSONObject data(JSONObject data) {
        return data == null ? new JSONObject() : data;
    }

    // An object the page's function returns is its message to native.
    private void onResult(Value result) {
        String json = result.string();
        if (listener != null && json != null && json.startsWith("{")) {
            try {
                listener.onReceiveMsg(new JSONObject(json));
            } catch (JSONException e) {
                Log.w(TAG, e.getMessage());
            }
        }
    }
}
