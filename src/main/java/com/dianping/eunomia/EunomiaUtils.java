/*
 * Two static helpers used by the module-config code: one tests whether a string parses as a JSON
 * object, the other reads this app's own version code.
 */
package com.dianping.eunomia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONException;
import org.json.JSONObject;

public class EunomiaUtils {
    static {
        PaladinResources.register("49dbeaebf081d9126d0fdfcf75eea29b");
    }

    private static final String TAG = EunomiaUtils.class.getSimpleName();

    /**
     * Returns true only when the text parses as a JSON object. Empty text returns false, and so
     * does array text such as "[1]", because the JSONObject constructor rejects it.
     */
    public static boolean isJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            Log.d(TAG, "bad json: " + json);
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Any failure, including a null context, lands in the catch and yields 0.
     */
    public static int getVersionCode(Context ctx) {
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                ctx.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }
}
