/*
 * Serves as the base of the app's screens. onCreate copies the launching URI's query into the
 * intent's extras without overwriting existing ones, so the typed param getters read extras first
 * and fall back to the query. Services are looked up by name on the application instance, which
 * also hears of each create, resume, pause and destroy. At most one dialog is tracked in
 * managedDialog: each show dismisses the previous one, and onDestroy dismisses whatever is left
 * and sets isDestroyed so later shows are skipped.
 */
package com.dianping.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.base.entity.City;
import com.dianping.base.entity.CityConfig;
import com.dianping.configservice.ConfigService;
import com.dianping.dataservice.cache.CacheService;
import com.dianping.dataservice.http.HttpService;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.locationservice.LocationService;
import com.dianping.model.Location;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.widget.view.GAUserInfo;

/**
 * Root of the app's screens: reads page parameters from the intent (extras first, then the
 * dpmer:// query), hands out the application's services, and shows the toasts, alerts and the
 * progress dialog that screens ask for.
 */
public class DPActivity extends FragmentActivity {

    /** The dialog currently shown through this activity (progress or alert), if any. */
    protected Dialog managedDialog;
    /**
     * Only showProgressDialog sets it to its fixed value, and dismissDialog resets it to 0;
     * showDialog does not set it.
     */
    protected int managedDialogId;
    /**
     * Cleared in onCreate and set first in onDestroy; the show methods check it together with
     * isFinishing and show nothing once it is set.
     */
    protected boolean isDestroyed;
    private String pageName;
    /** Statistics values of this screen, sent with its page view and events. */
    public GAUserInfo gaExtra = new GAUserInfo();

    /**
     * The app's own preferences file (named after the package), shared by every screen.
     */
    public static SharedPreferences preferences() {
        return preferences(DPApplication.instance());
    }

    public static SharedPreferences preferences(Context context) {
        // Every context of the app has the same package name, so each call opens the same file,
        // which MODE_PRIVATE keeps private to this app.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is already in place when the activity
        // creates its content.
        int theme = activityTheme();
        if (theme != 0) {
            setTheme(theme);
        }
        // The dpmer:// query's values are the page's params as its extras are: those the extras
        // lack join them (a whole number as an int), so a screen that hands its intent back as a
        // result (the photo picker) hands them back too.
        Intent intent = getIntent();
        Uri data = intent == null ? null : intent.getData();
        // getQueryParameterNames throws on opaque URIs such as mailto:x, so only hierarchical URIs
        // are read.
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                String value = data.getQueryParameter(name);
                if (!intent.hasExtra(name)) {
                    // The pattern accepts 0 or an optional minus followed by at most nine digits
                    // with no leading zero, so every match fits in an int: "42" becomes 42 and
                    // "-5" becomes -5, while "007" and "9999999999" stay strings.
                    intent.putExtra(name, value.matches("-?[1-9][0-9]{0,8}|0") ? (java.io.Serializable) Integer.valueOf(value) : value);
                }
            }
        }
        super.onCreate(savedInstanceState);
        isDestroyed = false;
        DPApplication.instance().activityOnCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DPApplication.instance().activityOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DPApplication.instance().activityOnPause(this);
    }

    @Override
    protected void onDestroy() {
        // Set before dismissing, so a show call made during teardown is ignored rather than
        // opening a new dialog.
        isDestroyed = true;
        dismissDialog();
        DPApplication.instance().activityOnDestory(this);
        super.onDestroy();
    }

    /**
     * A theme resource to apply before the content is created; 0 keeps the manifest's theme.
     */
    protected int activityTheme() {
        return 0;
    }

    // ---- services ----

    public Object getService(String name) {
        return DPApplication.instance().getService(name);
    }

    public MApiService mapiService() {
        // Each accessor casts whatever object the application registered under that name; an
        // object of another type throws ClassCastException.
        return (MApiService) getService("mapi");
    }

    public DefaultAccountService accountService() {
        return (DefaultAccountService) getService("account");
    }

    public ConfigService configService() {
        return (ConfigService) getService("config");
    }

    public LocationService locationService() {
        return (LocationService) getService("location");
    }

    public CacheService mapiCacheService() {
        return (CacheService) getService("mapi_cache");
    }

    public HttpService httpService() {
        return (HttpService) getService("http");
    }

    public CityConfig cityConfig() {
        return DPApplication.instance().cityConfig();
    }

    public City city() {
        return cityConfig().city();
    }

    public int cityId() {
        // A missing city reads as id 0.
        return city() == null ? 0 : city().id();
    }

    /**
     * The last located position, or a placeholder (isPresent false, no city) while there is none.
     */
    public Location location() {
        try {
            DPObject loc = locationService().location();
            // Both a null location and any exception thrown while looking it up or decoding it
            // give the same placeholder, so callers always receive a Location.
            return loc == null ? new Location(false) : loc.decodeToObject(Location.DECODER);
        } catch (Exception e) {
            return new Location(false);
        }
    }

    public GAUserInfo getGAUserInfo() {
        return gaExtra;
    }

    // ---- page parameters ----

    /** This screen's URL: the dpmer:// URL it was opened with, else class://ITS_CLASS. */
    public String getMyUrl() {
        Intent intent = getIntent();
        if (intent != null && intent.getDataString() != null) {
            return intent.getDataString();
        }
        return "class://" + getClass().getName();
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    private String queryParam(String name) {
        Intent intent = getIntent();
        Uri data = intent == null ? null : intent.getData();
        // getQueryParameter throws on opaque URIs, so they are treated as having no query.
        if (data == null || data.isOpaque()) {
            return null;
        }
        return data.getQueryParameter(name);
    }

    public String getStringParam(String name) {
        return getStringParam(name, null);
    }

    public String getStringParam(String name, String defaultValue) {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(name)) {
            Object value = intent.getExtras().get(name);
            // An extra takes precedence even when its value is null; that case returns the default
            // and does not fall back to the query.
            return value == null ? defaultValue : String.valueOf(value);
        }
        String q = queryParam(name);
        return q == null ? defaultValue : q;
    }

    public int getIntParam(String name) {
        return getIntParam(name, 0);
    }

    public int getIntParam(String name, int defaultValue) {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(name)) {
            Object value = intent.getExtras().get(name);
            if (value instanceof Number) {
                // Numbers are narrowed by intValue, so a Double extra of 2.9 gives 2.
                return ((Number) value).intValue();
            }
            return parseInt(value == null ? null : value.toString(), defaultValue);
        }
        return parseInt(queryParam(name), defaultValue);
    }

    public long getLongParam(String name) {
        Intent intent = getIntent();
        // The query value is read first and replaced by the extra when one exists; a null extra
        // leaves s null and the result 0, not the query value.
        String s = queryParam(name);
        if (intent != null && intent.hasExtra(name)) {
            Object value = intent.getExtras().get(name);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            s = value == null ? null : value.toString();
        }
        try {
            // Empty, missing or unparsable values give 0, as this getter has no default parameter.
            return TextUtils.isEmpty(s) ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int parseInt(String s, int defaultValue) {
        if (TextUtils.isEmpty(s)) {
            return defaultValue;
        }
        try {
            // Trimming lets " 12 " parse as 12; "12a" falls back to the default.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBooleanParam(String name) {
        return getBooleanParam(name, false);
    }

    public boolean getBooleanParam(String name, boolean defaultValue) {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(name)) {
            Object value = intent.getExtras().get(name);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            // Non-Boolean extras are compared as text, so an Integer 1 or the string "TRUE" gives
            // true and "yes" gives false.
            return value == null ? defaultValue : "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
        }
        String q = queryParam(name);
        if (q == null) {
            return defaultValue;
        }
        // The query follows the same rule: only "true" in any case, or "1", is true.
        return "true".equalsIgnoreCase(q) || "1".equals(q);
    }

    public DPObject getDPObjectParam(String name) {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        // Only an extra holding a DPObject is returned; the URI query is never consulted here.
        Object value = intent.getParcelableExtra(name);
        return value instanceof DPObject ? (DPObject) value : null;
    }

    // ---- navigation ----

    /** Opens the screen of a URL (dpmer://HOST, or a web page). */
    public void startActivity(String url) {
        // The intent names no component, so the system resolves the URL's scheme and host to the
        // activity that handles it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void startActivityForResult(String url, int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
    }

    // ---- toasts and dialogs ----

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    public void showShortToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showProgressDialog() {
        showProgressDialog("载入中...");
    }

    /**
     * Shows a cancelable progress dialog in place of any dialog shown before. Cancelling it calls
     * onProgressDialogCancel, where screens abort their request.
     */
    public void showProgressDialog(String message) {
        // Nothing is shown on a finishing or destroyed activity, where showing the dialog's window
        // could fail.
        if (isFinishing() || isDestroyed) {
            return;
        }
        // Dismissing first keeps one managed dialog at a time; the new dialog replaces any alert
        // or progress dialog.
        dismissDialog();
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        // Touches outside do not cancel it, but the back key still can, and a cancel reaches
        // onProgressDialogCancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                onProgressDialogCancel();
            }
        });
        managedDialog = dialog;
        managedDialogId = 0xfa05;
        dialog.show();
    }

    public void onProgressDialogCancel() {
    }

    public void dismissProgressDialog() {
        // The check is by type, so an alert shown through showDialog is left open.
        if (managedDialog instanceof ProgressDialog) {
            dismissDialog();
        }
    }

    public void dismissDialog() {
        if (managedDialog != null) {
            try {
                // Exceptions from dismiss are swallowed, and the fields below are cleared whether
                // or not dismiss succeeded.
                managedDialog.dismiss();
            } catch (Exception e) {
                // the window may already be gone
            }
            managedDialog = null;
            managedDialogId = 0;
        }
    }

    protected void showDialog(Dialog dialog) {
        if (isFinishing() || isDestroyed) {
            return;
        }
        // Like showProgressDialog, this replaces any dialog already shown.
        dismissDialog();
        managedDialog = dialog;
        dialog.show();
    }

    public void showAlert(String message) {
        showAlert(null, message, true, null, null);
    }

    public void showAlertDialog(String title, String message) {
        showAlert(title, message, true, null, null);
    }

    public void showAlert(String title, String message, boolean cancelable,
                          DialogInterface.OnClickListener okListener,
                          DialogInterface.OnClickListener cancelListener) {
        // A negative button is added only when a cancel listener is given; the positive button
        // always uses the fixed label.
        showAlert(title, message, "确定", cancelListener == null ? null : "取消", okListener, cancelListener, cancelable);
    }

    public void showAlert(String title, String message, String okText, String cancelText,
                          DialogInterface.OnClickListener okListener,
                          DialogInterface.OnClickListener cancelListener) {
        showAlert(title, message, okText, cancelText, okListener, cancelListener, true);
    }

    private void showAlert(String title, String message, String okText, String cancelText,
                           DialogInterface.OnClickListener okListener,
                           DialogInterface.OnClickListener cancelListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(cancelable);
        // An empty or null title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // An empty okText falls back to the same fixed positive label.
        builder.setPositiveButton(TextUtils.isEmpty(okText) ? "确定" : okText, okListener);
        // An empty cancelText means no negative button, even when a cancelListener is passed.
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        showDialog(builder.create());
    }

    public void showSimpleAlertDialog(String title, String message) {
        showAlert(title, message, true, null, null);
    }

    public void showSimpleAlertDialog(String title, String message, String okText,
                                      DialogInterface.OnClickListener okListener, String cancelText,
                                      DialogInterface.OnClickListener cancelListener) {
        showAlert(title, message, okText, cancelText, okListener, cancelListener, true);
    }
}
