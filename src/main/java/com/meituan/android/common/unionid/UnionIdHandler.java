package com.meituan.android.common.unionid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Keeps the device's union id: stored in the app's preferences once the server gave it, asked of
 * the server (through the app's {@link AbsNetworkHandler}) while there is none. Callers waiting
 * for it are called back when the answer comes.
 */
public class UnionIdHandler {

    static final String PREFS = "unionid_store";
    static final String KEY_UNION_ID = "unionid";
    static final String URL = "/mapi/framework/getunionid.bin";
    private static final Pattern PLAIN_ID = Pattern.compile("[0-9A-Za-z_\\-]{8,}");

    private static volatile UnionIdHandler sInstance;

    private final Context context;
    private AbsNetworkHandler networkHandler;
    private final List<IUnionIdCallback> waiting = new ArrayList<>();
    private boolean requesting;

    private UnionIdHandler(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static UnionIdHandler getSingleInstance(Context context) {
        if (sInstance == null) {
            synchronized (UnionIdHandler.class) {
                if (sInstance == null) {
                    sInstance = new UnionIdHandler(context);
                }
            }
        }
        return sInstance;
    }

    public synchronized void setNetworkHandler(AbsNetworkHandler handler) {
        this.networkHandler = handler;
    }

    /** The union id stored on this device; "" when there is none yet. */
    public String getUnionIdFromLocal() {
        return prefs().getString(KEY_UNION_ID, "");
    }

    /**
     * Hands the union id to the callback: at once when stored, else once the server answers. A
     * null callback only starts the request. Without a network handler the callback waits.
     */
    public void getUnionId(IUnionIdCallback callback) {
        String local = getUnionIdFromLocal();
        if (!TextUtils.isEmpty(local)) {
            if (callback != null) {
                callback.onCall(local);
            }
            return;
        }
        AbsNetworkHandler handler;
        synchronized (this) {
            if (callback != null) {
                waiting.add(callback);
            }
            handler = networkHandler;
            if (handler == null || requesting) {
                return;
            }
            requesting = true;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("unionid", local);
        params.put("data", deviceInfo().toString());
        try {
            handler.sendRequest(URL, params, new AbsNetworkHandler.INetworkCallback() {
                @Override
                public void success(String result) {
                    onAnswer(result);
                }
            });
        } catch (RuntimeException e) {
            synchronized (this) {
                requesting = false;
            }
        }
    }

    /** The server's answer: the id is stored and the waiting callers get it. */
    void onAnswer(String result) {
        String id = parseUnionId(result);
        List<IUnionIdCallback> callbacks;
        synchronized (this) {
            requesting = false;
            if (TextUtils.isEmpty(id)) {
                return;
            }
            prefs().edit().putString(KEY_UNION_ID, id).apply();
            callbacks = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (IUnionIdCallback callback : callbacks) {
            callback.onCall(id);
        }
    }

    /**
     * The id in the answer: a JSON object's "unionId" (or "unionid"), at the top or under "data";
     * or the answer itself when it is a plain id. Null when there is none.
     */
    static String parseUnionId(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        String text = result.trim();
        if (text.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                JSONObject data = json.optJSONObject("data");
                for (JSONObject obj : new JSONObject[]{json, data}) {
                    if (obj == null) {
                        continue;
                    }
                    String id = obj.optString("unionId", obj.optString("unionid", ""));
                    if (!TextUtils.isEmpty(id)) {
                        return id;
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }
        return PLAIN_ID.matcher(text).matches() ? text : null;
    }

    private JSONObject deviceInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("os", "android");
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("packageName", context.getPackageName());
            json.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception ignored) {
        }
        return json;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
