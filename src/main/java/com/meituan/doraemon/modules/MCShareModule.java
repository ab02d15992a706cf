/*
 * Turns a share call into an MCShareInfo and hands it, along with the current activity, to the
 * share adapter set in MCEnviroment. showShare reads the arguments and stops (only logging) when
 * title, desc or url is missing or no activity exists. It also clamps the channel value and copies
 * any mini program id and path. The callback is used only to report unknown method keys with 1001;
 * a share itself never answers it.
 */
package com.meituan.doraemon.modules;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.MCEnviroment;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.share.MCShareInfo;

public class MCShareModule extends MCBaseModule {

    static {
        b.a("64c67e544ed183a0a8745d832a52585d");
    }

    public MCShareModule(MCContext mcContext) {
        super(mcContext);
    }

    @Override
    public void invoke(@NonNull String key, IModuleMethodArgumentMap args, IModuleResultCallback callback) {

        switch (key) {
            case "share":
                showShare(args);
                break;
            default:
                //错误：方法未实现
                if (callback != null) {
                    callback.fail(1001,
                            ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), "MethodKey:" + key);
                break;
        }
    }

    /**
     * Reads the app's manifest meta-data for weixin_key, tencent_qq_appid and sina_weibo_key, then
     * maps a channel type to whether its key is present. If the package lookup throws, every flag
     * stays false and the result is false.
     */
    private boolean isShareEnable(int type) {
        boolean weixinKey = false;
        boolean tencentQqKey = false;
        boolean weixinkSinaWeiboKey = false;
        try {
            ApplicationInfo info = getCurrentActivity().getPackageManager()
                    .getApplicationInfo(getCurrentActivity().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData.get("weixin_key") != null) {
                weixinKey = true;
            }
            if (info.metaData.get("tencent_qq_appid") != null) {
                tencentQqKey = true;
            }
            if (info.metaData.get("sina_weibo_key") != null) {
                weixinkSinaWeiboKey = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Type 0 needs any one key, types 1 and 2 need weixin_key, 3 and 4 need tencent_qq_appid,
        // and 5 needs sina_weibo_key; any other type gives false. For example, type 3 with only
        // weixin_key set returns false.
        switch (type) {
            case 0:
                if (weixinKey || tencentQqKey || weixinkSinaWeiboKey) {
                    return true;
                }
                break;
            case 1:
            case 2:
                if (weixinKey) {
                    return true;
                }
                break;
            case 3:
            case 4:
                if (tencentQqKey) {
                    return true;
                }
                break;
            case 5:
                if (weixinkSinaWeiboKey) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void showShare(IModuleMethodArgumentMap args) {
        // A null argument map or a missing activity ends the call with no reply, since showShare
        // has no callback to answer.
        if (args == null) return;
        if (getCurrentActivity() == null) {
            MCLog.e("getCurrentActivity == null");
            return;
        }

        String desc = "";
        String title = "";
        String shareUrl = "";
        String imgUrl = "";


        String wxMiniId = "";
        String wxMiniPath = "";

        if (args.hasKey("desc")) {
            desc = args.getString("desc");
        }
        if (args.hasKey("title")) {
            title = args.getString("title");
        }
        if (args.hasKey("url")) {
            shareUrl = args.getString("url");
        }

        // title, desc and url are required; a missing or empty one is only logged. image, channels
        // and miniProgram are read only after this check passes.
        if (TextUtils.isEmpty(desc) || TextUtils.isEmpty(title) || TextUtils.isEmpty(shareUrl)) {
            MCLog.e("分享缺少必填参数title|desc|url");
            return;
        }

        if (args.hasKey("image")) {
            imgUrl = args.getString("image");
        }
        int type = 0;
        if (args.hasKey("channels")) {
            type = args.getInt("channels");
        }
        if (args.hasKey("miniProgram")) {
            final IModuleMethodArgumentMap argumentMap = args.getMap("miniProgram");
            // Only a non-null miniProgram map fills the id and path; otherwise both stay empty
            // strings.
            if (argumentMap != null) {
                wxMiniId = argumentMap.getString("id");
                wxMiniPath = argumentMap.getString("path");
            }
        }
        // channels defaults to 0, and values above 5 fall back to 0, so channels 7 becomes 0;
        // negative values pass through unchanged.
        if (type > 5) type = 0;

        //data都是必填
        if (MCEnviroment.getShareAdapter() != null && getCurrentActivity() != null) {
            MCShareInfo shareInfo = new MCShareInfo();
            shareInfo.setChannels(type);
            shareInfo.setDesc(desc);
            shareInfo.setImage(imgUrl);
            shareInfo.setTitle(title);
            shareInfo.setUrl(shareUrl);
            shareInfo.setWxMiniId(wxMiniId);
            shareInfo.setWxMiniPath(wxMiniPath);
            MCEnviroment.getShareAdapter().toShare(getCurrentActivity(), shareInfo);
        }
    }


    @Override
    public int getScheduleMode() {
        return 1;
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "MCShareModule";
    }

}
