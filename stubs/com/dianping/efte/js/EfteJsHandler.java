// Stand-in for the maker's Efte web container SDK (com.dianping.efte.js.EfteJsHandler): one native
// method a page called ("efte://_?method=...&args=<json>&callbackId=..."); its answer goes back to
// the page as window.Efte.callback(callbackId, result).
package com.dianping.efte.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dianping.efte.web.EfteWebFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class EfteJsHandler {
    /** Work a handler hands to the main thread. */
    public interface CallbackInMainThread {
        void call();
    }

    protected Context mContext;
    public EfteWebFragment efteWebFragment;
    /** The page's call as it came. */
    public String originUrl;
    public JSONObject argsJson = new JSONObject();
    public String jsonCallbackId;

    public EfteJsHandler(Context context) {
        mContext = context;
    }

    /** Reads the call ("efte://_?method=...&args=...&callbackId=..."). */
    void setCall(EfteWebFragment fragment, String url) {
        efteWebFragment = fragment;
        originUrl = url;
        Uri uri = Uri.parse(url);
        jsonCallbackId = uri.getQueryParameter("callbackId");
        String args = uri.getQueryParameter("args");
        if (args != null && args.length() > 0) {
            try {
                argsJson = new JSONObject(args);
            } catch (JSONException ignored) {
            }
        }
    }

    public abstract void exec();

    public String getStringArgByName(String name) {
        return argsJson.optString(name);
    }

    public int getIntArgByName(String name) {
        return argsJson.optInt(name);
    }

    public boolean getBooleanArgByName(String name) {
        return argsJson.optBoolean(name);
    }

    public void jsCallback(String callbackId) {
        jsCallback(callbackId, new JSONObject());
    }

    public void jsCallback(String callbackId, final JSONObject result) {
        if (callbackId == null || efteWebFragment == null) {
            return;
        }
        final String js = "javascript:window.Efte && window.Efte.callback && window.Efte.callback('"
                + callbackId + "'," + (result == null ? new JSONObject() : result) + ")";
        invokeInMainThread(new CallbackInMainThread() {
            @Override
            public void call() {
                efteWebFragment.injectJS(js);
            }
        });
    }

    /** Answers the call this handler runs. */
    public void jsCallback(JSONObject result) {
        jsCallback(jsonCallbackId, result);
    }

    public void invokeInMainThread(final CallbackInMainThread callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.call();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call();
                }
            });
        }
    }

    private static final ExecutorService WORKER = Executors.newCachedThreadPool();
    private final Map<Runnable, Future<?>> tasks = new HashMap<>();

    /** Runs the work off the main thread. */
    public void execute(Runnable runnable) {
        synchronized (tasks) {
            tasks.put(runnable, WORKER.submit(runnable));
        }
    }

    public void cancel(Runnable runnable, boolean mayInterruptIfRunning) {
        Future<?> task;
        synchronized (tasks) {
            task = tasks.remove(runnable);
        }
        if (task != null) {
            task.cancel(mayInterruptIfRunning);
        }
    }

    public void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (efteWebFragment != null && efteWebFragment.isAdded()) {
            efteWebFragment.startActivityForResult(intent, requestCode);
        } else if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        }
    }

    public void showProgressDialog() {
    }

    public void showProgressDialog(String message) {
    }

    public void dismissProgressDialog() {
    }

    /** A result for a screen this handler opened; true when it was this handler's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onDestory() {
    }

    public static String i2Str(int value) {
        return String.valueOf(value);
    }

    public static String d2Str(double value) {
        return String.valueOf(value);
    }

    public static String null2Empty(String value) {
        return value == null ? "" : value;
    }
}
