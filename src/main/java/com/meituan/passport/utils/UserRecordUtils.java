package com.meituan.passport.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.pojo.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users that signed in on this device (newest first, one record a user), with how each was
 * recorded, and the last token handed to passport with its type.
 */
public final class UserRecordUtils {

    private static final String PREFS = "passport_user_record";
    private static final String KEY_USERS = "users";

    private UserRecordUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JSONArray records(Context context) {
        try {
            return new JSONArray(prefs(context).getString(KEY_USERS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Records the user first; an older record of the same user is dropped. */
    public static synchronized void recordUser(Context context, User user, int source) {
        JSONArray old = records(context);
        JSONArray records = new JSONArray();
        try {
            records.put(new JSONObject().put("id", user.id).put("username", user.username)
                    .put("mobile", user.mobile).put("source", source));
            for (int i = 0; i < old.length(); i++) {
                JSONObject record = old.optJSONObject(i);
                if (record != null && record.optLong("id") != user.id) {
                    records.put(record);
                }
            }
        } catch (JSONException e) {
            return;
        }
        prefs(context).edit().putString(KEY_USERS, records.toString()).apply();
    }

    public static boolean isMobileRecorded(Context context, String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }
        JSONArray records = records(context);
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            if (record != null && mobile.equals(record.optString("mobile"))) {
                return true;
            }
        }
        return false;
    }

    public static int getRecordCount(Context context) {
        return records(context).length();
    }

    /** Keeps the token handed to passport and its type. */
    public static void recordToken(String token, int type) {
        prefs(ContextHolder.getContext()).edit().putString("token", token).putInt("token_type", type).apply();
    }
}
