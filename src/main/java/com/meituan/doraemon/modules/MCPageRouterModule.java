/*
 * Drives page navigation for a mini app through the MCPageRouter singleton, tagging each route
 * with the current mini app id and starting it from the current activity. navigateToForResult
 * stores the caller's callback and request code in fields. onActivityResult later answers that
 * callback once, when the matching code comes back. setResult on the opened page writes the
 * otherParams extra that this reader expects. redirectTo and quit finish the current activity,
 * while unknown keys fail with 1001.
 */
package com.meituan.doraemon.modules;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.router.MCPageRouter;

public final class MCPageRouterModule extends MCBaseModule {

    static {
        b.a("efbf3602a6438394d2e72715c041158b");
    }

    /**
     * Only one pending for-result call is held; a second navigateToForResult before the first
     * returns replaces this callback, so the earlier caller is never answered.
     */
    private IModuleResultCallback callbackForStartActivityResult;
    /**
     * Request code of the pending call; onActivityResult ignores results whose code differs.
     */
    private int reqCode;

    public MCPageRouterModule(MCContext mcContext) {
        super(mcContext);
    }


    @Override
    public void invoke(String methodKey, IModuleMethodArgumentMap args, IModuleResultCallback callback) {

        switch (methodKey) {
            case "navigateTo":
                navigateTo(args);
                break;
            case "navigateToForResult":
                navigateToForResult(args, callback);
                break;
            case "setResult":
                setResult(args);
                break;
            case "redirectTo":
                redirectTo(args);
                break;
            case "quit":
                quit();
                break;
            default:
                //错误：方法未实现
                if (callback != null) {
                    callback.fail(1001,
                            ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), new Throwable("MethodKey:" + methodKey));
                break;
        }

    }

    private void navigateTo(IModuleMethodArgumentMap args) {
        String targetUrl = args.getString("targetUrl");
        MCPageRouter.getInstance().build(targetUrl).from(getMiniAppEvn().getMiniAppId()).start(
                getCurrentActivity());
    }

    private void navigateToForResult(IModuleMethodArgumentMap args, IModuleResultCallback callback) {
        // navigateTo, setResult, redirectTo and quit never touch their callback. Only this path
        // keeps one, and it is answered later from onActivityResult rather than here.
        callbackForStartActivityResult = callback;
        reqCode = args.getInt("requestCode");
        String targetUrl = args.getString("targetUrl");

        MCPageRouter.getInstance().build(targetUrl)
                .withRequestCode(reqCode)
                .from(getMiniAppEvn().getMiniAppId())
                .start(getCurrentActivity());
    }

    /**
     * Nothing is returned when jsonParams is empty or there is no activity. Otherwise the string
     * goes back as the otherParams extra with RESULT_OK, and the page closes.
     */
    private void setResult(IModuleMethodArgumentMap args) {
        String jsonParams = args.getString("jsonParams");
        //需要返回的数据
        if (TextUtils.isEmpty(jsonParams) || getCurrentActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("otherParams", args.getString("jsonParams"));
        getCurrentActivity().setResult(Activity.RESULT_OK, intent);
        getCurrentActivity().finish();
    }

    private void redirectTo(IModuleMethodArgumentMap args) {
        String targetUrl = args.getString("targetUrl");
        // The new page is started before the current one is finished, so the current activity is
        // still there as the launch point.
        MCPageRouter.getInstance().build(targetUrl).from(getMiniAppEvn().getMiniAppId()).start(
                getCurrentActivity());
        if (getCurrentActivity() != null) {
            getCurrentActivity().finish();
        }
    }

    private void quit() {
        if (getCurrentActivity() != null) {
            getCurrentActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent intent) {
        //从别的activity result回来
        if (requestCode == reqCode && callbackForStartActivityResult != null) {
            // A canceled result, or one without an intent, is still reported as success, but only
            // with requestCode and no resultContent.
            if (intent != null && resultCode == Activity.RESULT_OK) {
                String fromJsonParams = intent.getStringExtra("otherParams");
                IModuleMethodArgumentMap resultData = getModuleArgumentFactory().createMethodArgumentMapInstance();
                resultData.putInt("requestCode", requestCode).putString("resultContent", fromJsonParams);
                callbackForStartActivityResult.success(resultData);
            } else {
                IModuleMethodArgumentMap resultData = getModuleArgumentFactory().createMethodArgumentMapInstance();
                resultData.putInt("requestCode", requestCode);
                callbackForStartActivityResult.success(resultData);
            }
            // Clearing both fields makes each for-result call answer exactly once; a later result
            // with the same code is ignored.
            reqCode = 0;
            callbackForStartActivityResult = null;
        }
    }

    @Override
    public int getScheduleMode() {
        return 1;
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "MCPageRouterModule";
    }
}
