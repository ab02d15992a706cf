package com.meituan.passport.sso;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.plugins.AesCipher;
import com.meituan.passport.pojo.User;

import java.security.SecureRandom;

/**
 * The session that passport keeps for sharing a sign-in (SSO): the signed-in user, its token and
 * when that token was last saved, all kept encrypted in the app's preferences. The encryption
 * key is made once per install and kept beside them.
 */
public final class SsoCrypto {

    private static final String PREFS = "passport_sso";
    private static final String KEY_SECRET = "secret";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER = "user";
    private static final String KEY_UPDATE_TIME = "token_update_time";
    private static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private SsoCrypto() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized String secret(Context context) {
        SharedPreferences prefs = prefs(context);
        String secret = prefs.getString(KEY_SECRET, null);
        if (secret == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder(16);
            for (int i = 0; i < 16; i++) {
                sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
            }
            secret = sb.toString();
            prefs.edit().putString(KEY_SECRET, secret).apply();
        }
        return secret;
    }

    /** The text encrypted with this install's key; empty text stays empty. */
    public static String encrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return AesCipher.encrypt(text, secret(ContextHolder.getContext()));
    }

    /** The text {@link #encrypt} gave back in the clear; empty or unreadable text gives "". */
    public static String decrypt(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        String text = AesCipher.decrypt(encrypted, secret(ContextHolder.getContext()));
        return text == null ? "" : text;
    }

    /** Keeps the token of the user and the time it was saved. */
    public static void saveToken(Context context, String token, long userId) {
        prefs(context).edit()
                .putString(KEY_TOKEN, TextUtils.isEmpty(token) ? null : AesCipher.encrypt(token, secret(context)))
                .putLong(KEY_USER_ID, userId)
                .putLong(KEY_UPDATE_TIME, System.currentTimeMillis())
                .apply();
    }

    /** Keeps the user (and so its token). */
    public static void saveUser(Context context, User user) {
        prefs(context).edit().putString(KEY_USER, AesCipher.encrypt(new Gson().toJson(user), secret(context))).apply();
        saveToken(context, user.token, user.id);
    }

    /** When the token was last saved, or 0 when it never was. */
    public static long getTokenUpdateTime(Context context) {
        return prefs(context).getLong(KEY_UPDATE_TIME, 0);
    }

    /** The saved token, or null when none is saved. */
    public static String getSsoToken(Context context) {
        String encrypted = prefs(context).getString(KEY_TOKEN, null);
        return encrypted == null ? null : AesCipher.decrypt(encrypted, secret(context));
    }
}
