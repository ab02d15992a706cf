package com.meituan.android.yoda.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.meituan.android.yoda.retrofit.Error;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * The verification's shared helpers for the screen (resources, sizes, messages) and for the
 * errors it shows. {@link #init(Context)} runs once, when the first verification starts.
 */
public final class DisplayUtils {

    /** The version of the verification flow, sent with its analytics. */
    static final String YODA_VERSION = "1.0.0";
    /** Client-side error codes: no screen to show on, the server can't be reached, no picture. */
    static final int CODE_NO_ACTIVITY = 1211110;
    static final int CODE_DEFAULT = 1211111;
    static final int CODE_BITMAP = 1211112;
    private static final Pattern CN_MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern MOBILE = Pattern.compile("\\d{4,15}");

    private static Context appContext;
    private static volatile Error lastError;

    private DisplayUtils() {
    }

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    // ----- resources -----

    public static String getString(int resId) {
        return appContext == null ? "" : appContext.getString(resId);
    }

    public static int getColor(int resId) {
        return appContext == null ? 0 : ContextCompat.getColor(appContext, resId);
    }

    public static float getDimension(int resId) {
        return appContext == null ? 0 : appContext.getResources().getDimension(resId);
    }

    public static Drawable getDrawable(int resId) {
        return appContext == null ? null : ContextCompat.getDrawable(appContext, resId);
    }

    public static float dpToPx(float dp) {
        if (appContext == null) {
            return dp;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, appContext.getResources().getDisplayMetrics());
    }

    public static int dpToPxInt(float dp) {
        return Math.round(dpToPx(dp));
    }

    public static float spToPx(float sp) {
        if (appContext == null) {
            return sp;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, appContext.getResources().getDisplayMetrics());
    }

    /** True when the view's attributes set no background of their own. */
    public static boolean needsDefaultBackground(Context context, AttributeSet attrs) {
        return attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null;
    }

    public static String getYodaVersion() {
        return YODA_VERSION;
    }

    // ----- errors -----

    private static Error remember(Error error) {
        lastError = error;
        return error;
    }

    /** The error shown when the server can't be reached or gives nothing usable. */
    public static Error defaultError() {
        return remember(new Error(CODE_DEFAULT, getString(R.string.yoda_error_net)));
    }

    /** The error when the screen the verification runs on is gone. */
    public static Error noActivityError() {
        return remember(new Error(CODE_NO_ACTIVITY, getString(R.string.yoda_error_net)));
    }

    /** The error when a picture (a captcha) can't be loaded. */
    public static Error bitmapError() {
        return remember(new Error(CODE_BITMAP, getString(R.string.yoda_error_net)));
    }

    /** The error a failure of the network layer stands for (a throwable, an error or its text). */
    public static Error errorFrom(Object failure) {
        if (failure instanceof Error) {
            return remember((Error) failure);
        }
        Error error = new Error(CODE_DEFAULT, getString(R.string.yoda_error_net));
        return remember(error);
    }

    /** The error handled last; the default error when there was none. */
    public static Error getLastResult() {
        Error error = lastError;
        return error != null ? error : defaultError();
    }

    // ----- parsing -----

    public static String bytesToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** The number in the text; 0 when it is none. */
    public static int parseInt(String text) {
        return parseInt(text, 0);
    }

    public static int parseInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return fallback;
            }
        }
    }

    /** The picture info header of a captcha, url-decoded; null when there is none. */
    public static String parsePicInfo(String header) {
        if (TextUtils.isEmpty(header)) {
            return null;
        }
        try {
            return URLDecoder.decode(header, "UTF-8");
        } catch (Exception e) {
            return header;
        }
    }

    /**
     * Whether the number is a mobile number of the country code: 11 digits starting with 1 in
     * China (86), 4 to 15 digits elsewhere.
     */
    public static boolean isValidMobile(String countryCode, String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        String digits = number.replace(" ", "");
        if (TextUtils.isEmpty(countryCode) || "86".equals(countryCode) || "+86".equals(countryCode)) {
            return CN_MOBILE.matcher(digits).matches();
        }
        return MOBILE.matcher(digits).matches();
    }

    // ----- messages -----

    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setText(TextView view, int resId) {
        if (view != null) {
            view.setText(resId);
        }
    }

    public static void showToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            showToast(context, context.getString(resId));
        }
    }

    /** A message on the screen; nothing when the screen is gone. */
    public static void showMessage(Activity activity, String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        showToast(activity, text);
    }

    public static void showMessage(Activity activity, int resId) {
        if (activity != null) {
            showMessage(activity, activity.getString(resId));
        }
    }

    /** A short tip at the bottom of the screen the view is on. */
    public static void showTip(View view, String text) {
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }
        try {
            Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            showToast(view.getContext(), text);
        }
    }

    public static void showTip(View view, int resId) {
        if (view != null) {
            showTip(view, view.getContext().getString(resId));
        }
    }

    public static void showTip(Activity activity, String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        showTip(activity.findViewById(android.R.id.content), text);
    }
}
