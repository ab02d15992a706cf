package com.meituan.passport.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.plugins.PluginConfig;
import com.meituan.passport.pojo.OAuthResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page's WeChat call: it asks the OAuth plugin's sign-in screen for a WeChat authorisation and
 * hands the token and openid it gives back to doOAuthSuccess; a refused or broken one goes to
 * doOAuthFail.
 */
public abstract class WechatBaseJSHandler extends BaseJsHandler {

    static final String OAUTH_TYPE = "weixin";
    static final int REQUEST_CODE_OAUTH = 31;

    @Override
    public void exec() {
        Activity activity = jsHost() == null ? null : jsHost().getActivity();
        if (!(activity instanceof FragmentActivity)) {
            doOAuthFail("页面已关闭");
            return;
        }
        // the plugin's intent names the app's package through ContextHolder, which the app sets
        // only on its way to sharing (TitansWebApi does the same)
        if (ContextHolder.getContext() == null) {
            ContextHolder.setContext(activity.getApplicationContext());
        }
        jsHost().startActivityForResult(PluginConfig.getInstance().getOAuthPlugin().buildLoginIntent(OAUTH_TYPE),
                REQUEST_CODE_OAUTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_OAUTH) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            doOAuthFail("微信授权已取消");
            return;
        }
        OAuthResult result = PluginConfig.getInstance().getOAuthPlugin().parseOAuthResult(data);
        if (result == null) {
            doOAuthFail("微信授权失败");
            return;
        }
        Activity activity = jsHost() == null ? null : jsHost().getActivity();
        doOAuthSuccess(activity instanceof FragmentActivity ? (FragmentActivity) activity : null, result);
    }

    protected void doOAuthSuccess(FragmentActivity activity, OAuthResult result) {
    }

    protected void doOAuthFail(String errorMessage) {
        jsCallbackErrorMsg(errorMessage);
    }

    /** Tells the page the call worked, with what it asked for under the given name. */
    protected void doJsStatusCallback(String name, String value) {
        JSONObject result = new JSONObject();
        try {
            result.put(name, value);
        } catch (JSONException ignored) {
        }
        jsCallback(result);
    }
}
