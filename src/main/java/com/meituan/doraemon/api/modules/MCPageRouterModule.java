/*
 * Exposes page navigation to script callers by mapping the method names "navigateTo",
 * "navigateToForResult", "setResult", "redirectTo" and "quit" onto the current activity. Plain
 * navigation goes through MCPageRouter with the mini app id as the origin, and the callback is
 * answered as soon as the router accepts or refuses the start. "navigateToForResult" instead
 * stores its callback and request code in two fields, and onActivityResult answers it later. The
 * two fields are shared state: a matching result answers the stored callback once and then resets
 * both fields, and a second "navigateToForResult" before that replaces the first.
 */
package com.meituan.doraemon.api.modules;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.mrn.ArgumentsWrapper;
import com.meituan.doraemon.api.router.MCPageRouter;
import com.meituan.doraemon.api.router.MCPageRouterUtil;

public final class MCPageRouterModule extends MCBaseModule {
    /**
     * Request code used when the caller sends none, and the value that reqCode is reset to after
     * each handled result.
     */
    private static final int DEFAULT_REQUEST_CODE = 1;
    private static final String TAG = "MCPageRouterModule";
    /**
     * Callback of the pending "navigateToForResult" call. Only that method sets it, so only one
     * pending request is tracked at a time.
     */
    private IModuleResultCallback callbackForStartActivityResult;
    /**
     * Request code of the pending request, which onActivityResult compares against each incoming
     * result.
     */
    private int reqCode = DEFAULT_REQUEST_CODE;

    static {
        b.a("d09e6e7eadf37e303e78b7d0e0c8b1c6");
    }

    public MCPageRouterModule(MCContext context) {
        super(context);
    }

    @Override
    public void invoke(String methodName, IModuleMethodArgumentMap moduleMethodArgumentMap, IModuleResultCallback moduleMethodResultCallback) {
        // Unknown names fail through notExistFunctionCallBack and are logged with a Throwable, so
        // the log records where the call came from.
        switch (methodName) {
            case "navigateTo":
                navigateTo(moduleMethodArgumentMap, moduleMethodResultCallback);
                break;
            case "navigateToForResult":
                navigateToForResult(moduleMethodArgumentMap, moduleMethodResultCallback);
                break;
            case "setResult":
                setResult(moduleMethodArgumentMap, moduleMethodResultCallback);
                break;
            case "redirectTo":
                redirectTo(moduleMethodArgumentMap, moduleMethodResultCallback);
                break;
            case "quit":
                quit(moduleMethodResultCallback);
                break;
            default:
                ErrorCodeMsg.notExistFunctionCallBack(methodName, moduleMethodResultCallback);
                MCLog.codeLog(getModuleName(), new Throwable("MethodKey:" + methodName));
        }
    }

    /**
     * Checks run before anything starts: a missing or empty URL gives a params error, and a
     * missing activity gives a context error. startActivityWithCallback reports success or
     * failure.
     */
    private void navigateTo(IModuleMethodArgumentMap moduleMethodArgumentMap, IModuleResultCallback moduleMethodResultCallback) {
        final String targetUrl = getTargetUrlByMap(moduleMethodArgumentMap);
        if (TextUtils.isEmpty(targetUrl)) {
            ErrorCodeMsg.paramsErrorCallBack(moduleMethodResultCallback);
            return;
        }
        Activity activity = getCurrentActivity();
        if (null == activity) {
            ErrorCodeMsg.contextErrorCallBack(moduleMethodResultCallback);
            return;
        }
        startActivityWithCallback(activity, targetUrl, moduleMethodResultCallback);
    }

    /**
     * No success callback is sent here. The callback is answered later from onActivityResult, or
     * straight away with error 3800 if the router refuses to start.
     */
    private void navigateToForResult(IModuleMethodArgumentMap moduleMethodArgumentMap, IModuleResultCallback moduleMethodResultCallback) {
        final String targetUrl = getTargetUrlByMap(moduleMethodArgumentMap);
        if (TextUtils.isEmpty(targetUrl)) {
            ErrorCodeMsg.paramsErrorCallBack(moduleMethodResultCallback);
            return;
        }
        Activity activity = getCurrentActivity();
        if (null == activity) {
            ErrorCodeMsg.contextErrorCallBack(moduleMethodResultCallback);
            return;
        }
        // Stored before the start so that onActivityResult can find it. A later call replaces any
        // callback still pending.
        callbackForStartActivityResult = moduleMethodResultCallback;
        // For example, {"targetUrl": ..., "requestCode": 7} gives reqCode 7, and without the key
        // reqCode is 1.
        reqCode = moduleMethodArgumentMap.hasKey("requestCode") ? moduleMethodArgumentMap.getInt("requestCode") : DEFAULT_REQUEST_CODE;
        // start returns false when the router cannot open the page, and only that case is reported
        // here.
        if (!MCPageRouter.getInstance()
                .build(targetUrl)
                .withRequestCode(reqCode)
                .from(getMiniAppEvn().getMiniAppId())
                .start(activity)) {
            ErrorCodeMsg.errorCallBack(3800, moduleMethodResultCallback);
        }
    }

    /**
     * Closes the current page with a result. Without "resultCode" the result is RESULT_OK, and
     * without "jsonParams" it is null. Unlike the other methods, a null argument map is accepted.
     */
    private void setResult(IModuleMethodArgumentMap moduleMethodArgumentMap, IModuleResultCallback moduleMethodResultCallback) {
        if (null == getCurrentActivity()) {
            ErrorCodeMsg.contextErrorCallBack(moduleMethodResultCallback);
            return;
        }
        int resultCode = Activity.RESULT_OK;
        if (moduleMethodArgumentMap != null && moduleMethodArgumentMap.hasKey("resultCode")) {
            resultCode = moduleMethodArgumentMap.getInt("resultCode");
        }
        String jsonResult = null;
        if (moduleMethodArgumentMap != null && moduleMethodArgumentMap.hasKey("jsonParams")) {
            jsonResult = moduleMethodArgumentMap.getString("jsonParams");
        }
        // Done before finish() so the result data is in place when the activity closes.
        MCPageRouterUtil.setResultData(getCurrentActivity(), resultCode, jsonResult);
        getCurrentActivity().finish();
        ErrorCodeMsg.defSuccessCallBack(moduleMethodResultCallback);
    }

    /**
     * Replaces the current page. The current activity finishes only when the start succeeded, so
     * after a failed start the user stays where they were.
     */
    private void redirectTo(IModuleMethodArgumentMap moduleMethodArgumentMap, IModuleResultCallback moduleMethodResultCallback) {
        final String targetUrl = getTargetUrlByMap(moduleMethodArgumentMap);
        if (TextUtils.isEmpty(targetUrl)) {
            ErrorCodeMsg.paramsErrorCallBack(moduleMethodResultCallback);
            return;
        }
        Activity activity = getCurrentActivity();
        if (null == activity) {
            ErrorCodeMsg.contextErrorCallBack(moduleMethodResultCallback);
            return;
        }
        if (startActivityWithCallback(activity, targetUrl, moduleMethodResultCallback)) {
            activity.finish();
        }
    }

    /**
     * Shared by navigateTo and redirectTo. It starts without a request code, answers the callback
     * with success or error 3800, and returns the start result so redirectTo can decide whether to
     * finish.
     */
    private boolean startActivityWithCallback(Activity activity, String targetUrl, IModuleResultCallback moduleMethodResultCallback) {
        boolean bRet = MCPageRouter.getInstance().build(targetUrl).from(getMiniAppEvn().getMiniAppId()).start(activity);
        if (bRet) {
            ErrorCodeMsg.defSuccessCallBack(moduleMethodResultCallback);
        } else {
            ErrorCodeMsg.errorCallBack(3800, moduleMethodResultCallback);
        }
        return bRet;
    }

    /**
     * Returns null when the map is null or has no "targetUrl". Callers treat null and "" alike
     * through TextUtils.isEmpty.
     */
    private String getTargetUrlByMap(IModuleMethodArgumentMap moduleMethodArgumentMap) {
        String targetUrl = null;
        if (null != moduleMethodArgumentMap && moduleMethodArgumentMap.hasKey("targetUrl")) {
            targetUrl = moduleMethodArgumentMap.getString("targetUrl");
        }

        return targetUrl;
    }

    /**
     * Success is reported only when there was an activity to finish.
     */
    private void quit(IModuleResultCallback moduleMethodResultCallback) {
        if (null != getCurrentActivity()) {
            getCurrentActivity().finish();
            ErrorCodeMsg.defSuccessCallBack(moduleMethodResultCallback);
        } else {
            ErrorCodeMsg.contextErrorCallBack(moduleMethodResultCallback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result is forwarded here first, including results that do not belong to this
        // module's pending request.
        MCPageRouterUtil.onPreActivityResult(activity, requestCode, resultCode, data);
        // Results with any other request code, or with no pending callback, are ignored and leave
        // the pending state untouched.
        if (requestCode == reqCode && null != callbackForStartActivityResult) {
            // resultContent is chosen in order: the "resultData" string extra first ("" and a log
            // line if that extra is null), then all extras converted into a map, and otherwise "".
            if (resultCode != Activity.RESULT_CANCELED) {
                IModuleMethodArgumentMap map = getModuleArgumentFactory().createMethodArgumentMapInstance();
                if (data != null && data.hasExtra("resultData")) {
                    String content = data.getStringExtra("resultData");
                    if (content != null) {
                        map.putString("resultContent", content);
                    } else {
                        map.putString("resultContent", "");
                        MCLog.codeLog(TAG, "resultData is null");
                    }
                } else if (data != null && data.getExtras() != null) {
                    map.putMap("resultContent", ArgumentsWrapper.fromBundle(data.getExtras()));
                } else {
                    map.putString("resultContent", "");
                }
                map.putInt("requestCode", reqCode)
                        .putInt("resultCode", resultCode);
                callbackForStartActivityResult.success(map);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                IModuleMethodArgumentMap map = getModuleArgumentFactory().createMethodArgumentMapInstance();
                map.putInt("requestCode", reqCode)
                        .putInt("resultCode", Activity.RESULT_CANCELED).
                        putString("resultContent", "");
                callbackForStartActivityResult.success(map);
            }
            // Clearing both fields answers the callback at most once. A later result with the same
            // code finds a null callback and is ignored.
            reqCode = DEFAULT_REQUEST_CODE;
            callbackForStartActivityResult = null;
        }
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "MCPageRouterModule";
    }

    @Override
    public int getScheduleMode() {
        return 1;
    }
}
