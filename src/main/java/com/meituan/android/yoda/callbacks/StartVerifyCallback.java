/*
 * Starts a verification. start reads launch settings and requests the info for a request code.
 * When the info returns, it registers the result and listener in CallerRegistry and opens the
 * first screen the server allows. The launch mode, timeout and status watcher come from
 * LaunchConfigHolder at start; the watcher gets event 0 before the request and event 1 when it
 * answers. handleResult chooses what to open from the type groups and can save a notify URL that
 * sendRequest later posts to. handleAction then picks a fragment action, the confirm activity or
 * the widget launcher. Every failure shows a message and ends in the listener's onError.
 */
package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.action.FragmentActions;
import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ErrorCodeConfig;
import com.meituan.android.yoda.config.launch.LaunchConfigHolder;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.data.TypeChecker;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.model.StatisticsModel.ErrorReporter;
import com.meituan.android.yoda.network.YodaNetworkBase;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.tool.YodaActionLauncher;

public final class StartVerifyCallback extends ActivityCallback {

    private static final String TAG = StartVerifyCallback.class.getSimpleName();

    /**
     * Set by start and read by handleResult, handleAction and notifyError, so start must run
     * before any of them.
     */
    private String requestCode;
    /**
     * Launch mode from config: 0 opens YodaConfirmActivity for methods without a fragment action,
     * and other values use the widget launcher.
     */
    private int mode = 0;
    /**
     * Timeout from config, passed to fragment actions and the widget launcher; it is -1 until
     * start runs.
     */
    private int timeout = -1;
    private StatusWatcher<Integer> eventListener;

    static {
        com.meituan.android.paladin.b.a("8525c46df18305edada4ce77df63fbdd");
    }

    /**
     * The constructor is private, so instances are created only here.
     */
    @NonNull
    public static StartVerifyCallback newInstance(FragmentActivity activity, YodaResponseListener responseListener) {
        return new StartVerifyCallback(activity, responseListener);
    }


    private StartVerifyCallback(FragmentActivity activity, YodaResponseListener responseListener) {
        super(activity);
        this.listener = wrapListener(responseListener);
    }

    public void start(String requestCode) {
        this.requestCode = requestCode;

        this.mode = LaunchConfigHolder.getConfig().getLaunchMode();
        this.timeout = LaunchConfigHolder.getConfig().getTimeout();

        this.eventListener = LaunchConfigHolder.getConfig().getCallback();

        // Event 0 is sent before the request goes out; both response paths send event 1.
        if (eventListener != null) {
            eventListener.onEvent(0);
        }

        YodaNetworkBase.getInstance().requestInfo(requestCode,
                new RequestCallback<YodaResult>() {
                    @Override
                    public void onSuccess(String requestCode, @NonNull YodaResult result) {
                        if (eventListener != null) {
                            eventListener.onEvent(1);
                        }
                        // With no live activity nothing can be opened, so the flow ends with the
                        // no-activity error.
                        if (getActivity() == null) {
                            Error error = DisplayUtils.noActivityError();
                            DisplayUtils.showMessage(getActivity(),
                                    error.message);
                            notifyError(error);
                            return;
                        }
                        boolean handled;
                        // Only status 1 with data is inspected. When handleResult returns false,
                        // the code below reports a default error instead.
                        if (result.status == 1 && result.data != null) {
                            handled = handleResult(result);
                            if (handled)
                                return;
                        } else if (result.error != null) {
                            DisplayUtils.showMessage(getActivity(),
                                    result.error.message);
                            notifyError(result.error);
                            return;
                        }

                        // Reached when handling declined, or when the result had neither usable
                        // data nor an error; the full result text goes to ErrorReporter.
                        Error error = DisplayUtils.defaultError();
                        DisplayUtils.showMessage(getActivity(),
                                error.message);
                        notifyError(error);
                        ErrorReporter.getInstance().reportError(error,
                                StartVerifyCallback.this,
                                100,
                                result.toString());
                    }

                    @Override
                    public void onError(String requestCode, @NonNull Error error) {
                        if (eventListener != null) {
                            eventListener.onEvent(1);
                        }
                        // Errors that ErrorCodeConfig marks as special show the generic network
                        // message instead of the server text.
                        if (ErrorCodeConfig.isSpecialError(error)) {
                            DisplayUtils.showMessage(getActivity(),
                                    R.string.yoda_error_net);
                        } else {
                            DisplayUtils.showMessage(getActivity(),
                                    error.message);
                        }

                        notifyError(error);
                    }
                });
    }


    /**
     * Returns true once a screen has been launched, and false when the caller should report a
     * default error.
     */
    private boolean handleResult(YodaResult result) {
        CallerPackage callerPackage = new CallerPackage();
        callerPackage.yodaListener = listener;
        callerPackage.yodaResult = result;
        Object types = result.data == null ? null : result.data.get("type");
        // The type value, as a string, defines the groups of supported methods.
        callerPackage.typeChecker = TypeChecker.create(types == null ? null : types.toString());
        CallerRegistry.put(requestCode,
                callerPackage);
        boolean jumpToI = false;
        if (result.data != null) {
            // When set, this launches after the notify URL is saved and skips the group checks.
            if (result.data.containsKey("isJumpToI")) {
                Boolean boolObj = (Boolean) result.data.get("isJumpToI");
                if (boolObj != null && boolObj) {
                    jumpToI = true;
                }
            }
            // A non-empty notifyUrl replaces the URL that sendRequest will post to; an empty one
            // leaves the earlier setting.
            if (result.data.containsKey("notifyUrl")) {
                String notifyUrl = (String) result.data.get("notifyUrl");
                if (!TextUtils.isEmpty(notifyUrl)) {
                    PluginManager.getInstance().setNotifyUrl(notifyUrl);
                }
            }
        }
        // Example: with no groups, or with isJumpToI true, method 2147483644 launches. One group
        // that starts with a success code is reported and declined. Otherwise the first method of
        // the first group opens.
        if (jumpToI || callerPackage.typeChecker.getSupportGroupCount() == 0) {
            handleAction(2147483644);
            return true;
        } else if (callerPackage.typeChecker.getSupportGroupCount() == 1
                && ErrorCodeConfig.isSuccessCode(callerPackage.typeChecker.getSupportGroup(0).get(0))) {
            ErrorReporter.getInstance().report(getActivity().getString(R.string.yoda_page_data_tips1),
                    this,
                    null);
            return false;
        } else {
            try {
                // A failure here removes the registry entry for this request code before the flow
                // is declined.
                handleAction(callerPackage.typeChecker.getSupportGroup(0).get(0).intValue());
                return true;
            } catch (Exception e) {
                CallerRegistry.remove(requestCode);
                ErrorReporter.getInstance().report("wtf",
                        this,
                        null);
                e.printStackTrace();
                return false;
            }
        }
    }

    private void handleAction(int method) {

        // Methods 1, 71 and 103 have fragment actions and receive the launch mode, timeout and
        // watcher; other methods are routed by mode.
        if (method == 1
                || method == 71
                || method == 103) {
            FragmentActions.createAction(method).launch(mode,
                    requestCode,
                    getActivity(),
                    timeout,
                    listener,
                    eventListener);
        } else {
            if (mode == 0) {
                YodaConfirmActivity.launch(getActivity(),
                        requestCode,
                        method);
            } else {
                launchWidget(method);
            }
        }
    }


    private void launchWidget(int method) {
        YodaActionLauncher.newInstance(requestCode,
                getActivity(),
                timeout).setResponseListener(listener).startAction(requestCode, method, null);
    }

    private void notifyError(Error error) {
        if (listener != null) {
            listener.onError(requestCode, error);
        }
    }
}
