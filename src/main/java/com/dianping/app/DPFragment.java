/*
 * Fragments built on this class reach services, page parameters, navigation and dialogs through
 * one place, and each call picks a source by what the fragment is attached to. Service lookups and
 * parameter reads ask a DPActivity host first. A service falls back to the application, and a
 * parameter missing from the arguments falls back to the host's getter of the same name. Every
 * launch goes through the startActivity overrides, so dealWithIntent sees it first. UI calls check
 * getActivity() or host() on each call and quietly do nothing when there is no matching host, so
 * no state is kept between calls.
 */
package com.dianping.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.base.entity.City;
import com.dianping.base.entity.CityConfig;
import com.dianping.configservice.ConfigService;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.locationservice.LocationService;
import com.dianping.model.Location;
import com.dianping.serviceimpl.account.DefaultAccountService;

/**
 * Root of the app's fragments: services from the host screen (or the application), page
 * parameters from the fragment's arguments and then the host's intent, and the host's toasts and
 * dialogs.
 */
public class DPFragment extends Fragment {

    /**
     * A DPActivity host answers, so a screen can supply its own service instances. A fragment
     * under any other activity, or detached, gets the application's. The getters below cast
     * without a check, so a name bound to another type throws ClassCastException.
     */
    public Object getService(String name) {
        if (getActivity() instanceof DPActivity) {
            return ((DPActivity) getActivity()).getService(name);
        }
        return DPApplication.instance().getService(name);
    }

    public MApiService mapiService() {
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

    public CityConfig cityConfig() {
        return DPApplication.instance().cityConfig();
    }

    public City city() {
        return cityConfig().city();
    }

    public int cityId() {
        // A missing city is reported as 0 instead of throwing.
        return city() == null ? 0 : city().id();
    }

    public Location location() {
        // A missing location service, a null location and a decode error all come back as null, so
        // callers need only a null check.
        try {
            DPObject loc = locationService().location();
            return loc == null ? null : loc.decodeToObject(Location.DECODER);
        } catch (Exception e) {
            return null;
        }
    }

    public SharedPreferences preferences() {
        // The application, not the activity, is passed as context, so no host is needed.
        return DPActivity.preferences(DPApplication.instance());
    }

    // ---- parameters: arguments first, then the host's intent ----

    private DPActivity host() {
        return getActivity() instanceof DPActivity ? (DPActivity) getActivity() : null;
    }

    public String getStringParam(String name) {
        Bundle args = getArguments();
        // The test is containsKey, not a null check, so an argument stored as null answers null
        // and hides any value in the host's intent. Other types come back as String.valueOf text,
        // so an int 5 gives "5".
        if (args != null && args.containsKey(name)) {
            Object value = args.get(name);
            return value == null ? null : String.valueOf(value);
        }
        return host() == null ? null : host().getStringParam(name);
    }

    public int getIntParam(String name) {
        return getIntParam(name, 0);
    }

    public int getIntParam(String name, int defaultValue) {
        Bundle args = getArguments();
        if (args != null && args.containsKey(name)) {
            Object value = args.get(name);
            // A number is narrowed with intValue, so a long 4294967297 gives 1 and a double 3.9
            // gives 3. Anything else is parsed as text, and "abc" or a null value gives
            // defaultValue without asking the host.
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            try {
                return Integer.parseInt(String.valueOf(value));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return host() == null ? defaultValue : host().getIntParam(name, defaultValue);
    }

    public boolean getBooleanParam(String name) {
        return getBooleanParam(name, false);
    }

    public boolean getBooleanParam(String name, boolean defaultValue) {
        Bundle args = getArguments();
        if (args != null && args.containsKey(name)) {
            Object value = args.get(name);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            // Only "true" in any case, or "1", counts as true. Every other value, including "yes"
            // and null, gives false rather than defaultValue.
            return "true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(String.valueOf(value));
        }
        return host() == null ? defaultValue : host().getBooleanParam(name, defaultValue);
    }

    public DPObject getDPObjectParam(String name) {
        Bundle args = getArguments();
        // Unlike the other getters, this one tests with instanceof, so an argument of another type
        // under this name falls through to the host.
        if (args != null && args.get(name) instanceof DPObject) {
            return (DPObject) args.get(name);
        }
        return host() == null ? null : host().getDPObjectParam(name);
    }

    // ---- navigation ----

    /** Hook that sees each intent this fragment starts, before it is started. */
    protected void dealWithIntent(Intent intent) {
    }

    @Override
    public void startActivity(Intent intent) {
        // The hook runs before the launch, so a subclass can still add extras or flags. The String
        // overloads below pass through these overrides and reach the hook too.
        dealWithIntent(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        dealWithIntent(intent);
        super.startActivityForResult(intent, requestCode);
    }

    /** Opens the screen of a URL (dpmer://HOST, or a web page). */
    public void startActivity(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void startActivityForResult(String url, int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
    }

    public boolean isActivityFinish() {
        Activity activity = getActivity();
        // This is also true once the fragment is removed while its activity lives on, so one check
        // covers both cases before touching the UI.
        return activity == null || activity.isFinishing() || !isAdded();
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The receiver is registered on the activity, not the application. When detached, the call
        // is skipped without notice.
        if (getActivity() != null) {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    // ---- toasts and dialogs, shown by the host ----

    public void showToast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        }
    }

    public void showShortToast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgressDialog(String message) {
        // Dialog requests here and below go only to a DPActivity host; under any other activity,
        // or when detached, they are dropped.
        if (host() != null) {
            host().showProgressDialog(message);
        }
    }

    public void dismissProgressDialog() {
        if (host() != null) {
            host().dismissProgressDialog();
        }
    }

    public void dismissDialog() {
        if (host() != null) {
            host().dismissDialog();
        }
    }

    public void showAlert(String message) {
        if (host() != null) {
            host().showAlert(message);
        }
    }

    public void showAlertDialog(String message) {
        showAlert(message);
    }

    public void showAlertDialog(String title, String message) {
        if (host() != null) {
            host().showAlertDialog(title, message);
        }
    }

    public void showSimpleAlertDialog(String title, String message, String okText,
                                      DialogInterface.OnClickListener okListener, String cancelText,
                                      DialogInterface.OnClickListener cancelListener) {
        if (host() != null) {
            host().showSimpleAlertDialog(title, message, okText, okListener, cancelText, cancelListener);
        }
    }

    public void setTitle(String title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }
}
