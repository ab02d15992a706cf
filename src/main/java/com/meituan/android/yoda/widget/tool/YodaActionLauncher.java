/*
 * Starts verification UI steps for a named caller on a FragmentActivity and relays their results.
 * The constructor looks up the caller's CallerPackage in CallerRegistry and builds an iOS-style
 * loading dialog. startAction turns an action type into an ActionSpec through FragmentActions and
 * launches it with two callbacks: loadingListener shows or hides the loading dialog on status 0 or
 * 1, and actionListener feeds step switches back into startAction and forwards response, cancel
 * and error events to the registered YodaResponseListener. release clears the listener, caller
 * data and activity, after which startAction launches nothing.
 */
package com.meituan.android.yoda.widget.tool;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.action.ActionSpec;
import com.meituan.android.yoda.action.FragmentActions;
import com.meituan.android.yoda.config.launch.LaunchConfigHolder;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.CallerRegistry;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.model.StatisticsModel.ErrorReporter;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.ActivityStateUtil;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.FragmentStackManager;
import com.meituan.android.yoda.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class YodaActionLauncher {

    private static final String TAG = YodaActionLauncher.class.getSimpleName();

    /**
     * Passed unchanged to every ActionSpec launch.
     */
    private int requestCode = -1;//RequestCode 标记

    private WeakReference<FragmentActivity> activityRef;
    private String callerName;
    private CallerPackage verifyData;

    private YodaResponseListener responseListener;
    private LoadingDialogHelper loadingDialog;

    static {
        PaladinResources.register("a97f8ff816a7debf52cb57b3f5f152ee");
    }

    private StatusWatcher<Integer> loadingListener = new StatusWatcher<Integer>() {
        @Override
        public void onEvent(Integer e) {
            // 0 schedules the dialog with its 100 ms delay, 1 hides it and cancels a pending show;
            // other values are ignored.
            switch (e) {
                case 0:
                    if (loadingDialog != null) {
                        loadingDialog.showDelayed();
                    }
                    break;
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private FragmentSwitchListener actionListener = new FragmentSwitchListener() {

        @Override
        public void onListSwitch(String action, int status, Bundle args) {
            if (verifyData != null) {
                // The list index is stored on the caller data before the type lookup, and only the
                // first type in the returned list is launched; a null list launches nothing.
                verifyData.originListIndex = status;
                if (verifyData.typeChecker != null) {
                    ArrayList<Integer> fixedTypeList = verifyData.typeChecker.getTypeList(status);
                    if (fixedTypeList != null) {
                        startAction(action, fixedTypeList.get(0), args);//只取一个
                    }
                }
            } else {
                // Without caller data no step is launched and the problem is only reported.
                ErrorReporter.getInstance().report("mCallerPackage is null", YodaActionLauncher.this, null);
            }
        }

        @Override
        public void onFragmentSwitch(String action, int actionType, Bundle args) {
            startAction(action, actionType, args);
        }

        @Override
        public void onYodaResponse(String type, String message) {
            if (responseListener != null) {
                responseListener.onYodaResponse(type, message);
            }
        }

        @Override
        public void onCancel(String type) {
            if (responseListener != null) {
                responseListener.onCancel(type);
            }
        }

        @Override
        public void onError(String type, Error e) {
            if (responseListener != null) {
                responseListener.onError(type, e);
            }
        }
    };

    private YodaActionLauncher(String verifyName, FragmentActivity activity, int requestCode) {
        this.callerName = verifyName;
        this.verifyData = CallerRegistry.get(verifyName);
        this.activityRef = new WeakReference<>(activity);
        this.requestCode = requestCode;
        // Style 1 selects the iOS-style dialog, which does not display the loading text passed to
        // setMessage.
        this.loadingDialog = LoadingDialogHelper.LoadingBuilder
                .create(activity, 1)
                .setMessage(DisplayUtils.getString(R.string.yoda_verify_common_text_loading))
                .build();
    }

    public static YodaActionLauncher newInstance(String verifyName, FragmentActivity
            activity, int requestCode) {
        return new YodaActionLauncher(verifyName, activity, requestCode);
    }

    public YodaActionLauncher setResponseListener(YodaResponseListener responseListener) {
        this.responseListener = responseListener;
        return this;
    }

    /**
     * 用于开始一个UI操作
     *
     * @param action     caller 需要的动作，
     * @param actionType 动作结果类型TYPE，
     * @param args       动作参数
     */
    public YodaActionLauncher startAction(String action, int actionType, @Nullable Bundle args) {
        try {
            FragmentActivity activity = activityRef != null ? activityRef.get() : null;
            // Nothing is launched once the activity is gone, and no error is reported for that
            // case.
            if (!ActivityStateUtil.isFinishedOrDestroyed(activity)) {
                ActionSpec actionSpec = null;
                if (verifyData != null && verifyData.typeChecker != null) {
                    // List types are converted to a list index, written into args as the
                    // "listIndex" string together with a page URL built from the result's "action"
                    // entry, and launched as one fixed list action code instead of the type
                    // itself.
                    if (verifyData.typeChecker.isListType(actionType)) {
                        //TYPE to LIST 动作切换
                        int status = verifyData.typeChecker.getListIndex(actionType);
                        // With null args the list action is still created, only without the index
                        // and URL extras.
                        if (args != null) {
                            args.putString("listIndex", String.valueOf(status));
                            String pageUrl = (verifyData == null ? ""
                                    : String.valueOf(verifyData.yodaResult.data.get("action")));
                            args.putString("wenview_url", UrlBuilder
                                    .buildGeneralPageUrl(callerName, pageUrl, "meituan"));
                        }
                        actionSpec = FragmentActions.createAction(2147483644, args);
                    } else {
                        //Specific TYPE 具体动作
                        actionSpec = FragmentActions.createAction(actionType, args);
                    }
                }
                // actionSpec stays null when caller data or its type checker is missing or the
                // factory returns null; nothing is launched and no error is sent in that case.
                if (actionSpec != null) {
                    actionSpec.launch(
                            LaunchConfigHolder.getConfig().getLaunchMode(),
                            TextUtils.isEmpty(action) ? callerName : action,
                            activity,
                            requestCode,
                            actionListener,
                            loadingListener
                    );
                }
            }
        } catch (Exception ex) {
            // Launch failures are printed and reported to the response listener as the default
            // error. The launcher is returned for chaining either way.
            ex.printStackTrace();
            if (responseListener != null) {
                responseListener.onError(TextUtils.isEmpty(action) ? callerName : action, DisplayUtils.defaultError());
            }
        }
        return this;
    }

    public boolean dismiss() {
        return dismissInternal();
    }

    private boolean dismissInternal() {
        // While the loading dialog is visible, hiding it counts as handling the dismiss and no
        // back press is sent to the fragment stack.
        if (loadingDialog != null) {
            //Loading 阶段直接取消
            if (loadingDialog.dismiss()) {
                return true;
            }
        }
        FragmentActivity activity = activityRef == null ? null : activityRef.get();
        // With no live activity there is nothing to go back from, so false is returned.
        if (ActivityStateUtil.isFinishedOrDestroyed(activity)) {
            return false;
        }
        // Otherwise the back press is delegated to the fragment stack manager, whose result is
        // returned.
        return FragmentStackManager.getInstance().handleBackPressed(activity);
    }

    public void release() {
        // Hides the dialog only if it is visible; the references are cleared afterwards, so
        // launches and callbacks after this have no listener or caller data to use.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        responseListener = null;
        verifyData = null;
        activityRef = null;
    }

}
