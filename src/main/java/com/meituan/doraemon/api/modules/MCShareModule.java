/*
 * Handles the "share" call. It reads title, desc, url, image, channel and mini-program data from
 * the arguments, builds an MCShareInfo and passes it with the current activity to the share
 * adapter held by APIEnviroment. Title, desc and url are required, and the other fields fall back
 * to defaults. Success is reported once the adapter call returns, and any exception in that step
 * is logged and reported as a context error. isShareEnable works out channel availability from the
 * app's manifest meta-data keys.
 */
package com.meituan.doraemon.api.modules;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.share.MCShareInfo;

public class MCShareModule extends MCBaseModule {
    static {
        b.a("be8cc5f9e57ed6110cdaeffb4256f3d1");
    }

    public MCShareModule(MCContext context) {
        super(context);
    }

    @Override
    public void invoke(@NonNull String methodName, IModuleMethodArgumentMap
            moduleMethodArgumentMap, IModuleResultCallback moduleMethodResultCallback) {
        switch (methodName) {
            case "share":
                showShare(moduleMethodArgumentMap, moduleMethodResultCallback);
                break;
            default:
                ErrorCodeMsg.notExistFunctionCallBack(methodName, moduleMethodResultCallback);
                MCLog.codeLog(getModuleName(), "MethodKey:" + methodName);
        }
    }

    /**
     * Channel 0 needs any one of the three meta-data keys. Channels 1 and 2 need "weixin_key", 3
     * and 4 need "tencent_qq_appid", and 5 needs "sina_weibo_key". Any other channel returns
     * false.
     */
    private boolean isShareEnable(int channel) {
        ApplicationInfo applicationInfo;
        boolean bQQ = false;
        boolean bWx = false;
        boolean bWeibo = false;

        try {
            PackageManager packageManager = getCurrentActivity().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getCurrentActivity().getPackageName(),
                    PackageManager.GET_META_DATA);
            bWx = applicationInfo.metaData.get("weixin_key") != null;
            bQQ = applicationInfo.metaData.get("tencent_qq_appid") != null;
            bWeibo = applicationInfo.metaData.get("sina_weibo_key") != null;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        switch (channel) {
            case 0:
                if (bWx || bQQ || bWeibo) {
                    return true;
                }
                break;
            case 1:
            case 2:
                if (bWx) {
                    return true;
                }
                break;
            case 3:
            case 4:
                if (bQQ) {
                    return true;
                }
                break;
            case 5:
                if (bWeibo) {
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }

    private void showShare(IModuleMethodArgumentMap param, IModuleResultCallback moduleMethodResultCallback) {
        if (param == null) {
            ErrorCodeMsg.paramsErrorCallBack(moduleMethodResultCallback);
            return;
        }
        String title = "";
        String description = "";
        String imageUrl = "";
        String targetUrl = "";
        int channel;
        String wxMiniId = "";
        String wxMiniPath = "";

        // Checked before any argument is read, so a missing activity fails with a context error
        // even when the arguments are valid.
        if (getCurrentActivity() == null) {
            MCLog.e("getCurrentActivity == null");
            ErrorCodeMsg.contextErrorCallBack(moduleMethodResultCallback);
            return;
        }
        if (param.hasKey("desc")) {
            description = param.getString("desc");
        }
        if (param.hasKey("title")) {
            title = param.getString("title");
        }
        if (param.hasKey("url")) {
            targetUrl = param.getString("url");
        }
        // title, desc and url must all be non-empty. image, channels and miniProgram are optional
        // and default to "", 0 and "".
        if (TextUtils.isEmpty(description) || TextUtils.isEmpty(title) || TextUtils.isEmpty(targetUrl)) {
            MCLog.e("分享缺少必填参数title|desc|url");
            ErrorCodeMsg.paramsErrorCallBack(moduleMethodResultCallback);
            return;
        }
        if (param.hasKey("image")) {
            imageUrl = param.getString("image");
        }
        if (param.hasKey("channels")) {
            channel = param.getInt("channels");
        } else {
            channel = 0;
        }
        // id and path are read only when the nested "miniProgram" map is present and not null.
        // Otherwise both stay "".
        if (param.hasKey("miniProgram")) {
            IModuleMethodArgumentMap miniProgram = param.getMap("miniProgram");
            if (miniProgram != null) {
                wxMiniId = miniProgram.getString("id");
                wxMiniPath = miniProgram.getString("path");
            }
        }

        // Channels above 5 fall back to 0 (for example, 9 becomes 0). Values of 5 and below are
        // kept unchanged.
        if (channel > 5) {
            channel = 0;
        }

        try {
            APIEnviroment enviroment = APIEnviroment.getInstance();
            // A missing share adapter gives the same context error as a missing activity.
            if (enviroment.getShareAdapter() == null || getCurrentActivity() == null) {
                ErrorCodeMsg.contextErrorCallBack(moduleMethodResultCallback);
                return;
            }
            MCShareInfo mcShareInfo = new MCShareInfo();
            mcShareInfo.setChannels(channel);
            mcShareInfo.setDesc(description);
            mcShareInfo.setImage(imageUrl);
            mcShareInfo.setTitle(title);
            mcShareInfo.setUrl(targetUrl);
            mcShareInfo.setWxMiniId(wxMiniId);
            mcShareInfo.setWxMiniPath(wxMiniPath);

            enviroment.getShareAdapter().toShare(getCurrentActivity(), mcShareInfo);

            // Success is sent as soon as toShare returns without throwing.
            ErrorCodeMsg.defSuccessCallBack(moduleMethodResultCallback);
        } catch (Exception e) {
            // Logs the exception's cause when there is one, and otherwise wraps the message in a
            // new Throwable.
            MCLog.codeLog("MCShareModule",
                    e.getCause() == null ? new Throwable(e.getMessage()) : e.getCause());
            e.printStackTrace();
            ErrorCodeMsg.contextErrorCallBack(moduleMethodResultCallback);
        }
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "MCShareModule";
    }

    @Override
    public int getScheduleMode() {
        return 1;
    }
}
