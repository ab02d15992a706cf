package com.meituan.passport.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.android.singleton.ContextHolder;
import com.meituan.passport.ManagerHolder;
import com.meituan.passport.UserCenter;
import com.meituan.passport.clickaction.ParamHolder;
import com.meituan.passport.clickaction.ParamProvider;
import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.plugins.PluginConfig;
import com.meituan.passport.pojo.BindStatus;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.request.SingleValueParams;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.service.ServiceTask;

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
    /** This call's OAuth screen is open: the page's host hands each result to all its handlers. */
    private boolean waiting;

    @Override
    public void exec() {
        startOAuth();
    }

    /** A call only a signed-in passport user may make: without one the page is asked to sign in. */
    protected void execSignedIn() {
        if (jsHost() == null) {
            return;
        }
        if (!UserCenter.getInstance(jsHost().getContext()).isLogin()) {
            doOAuthFail("请登录");
            return;
        }
        startOAuth();
    }

    private void startOAuth() {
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
        waiting = true;
        jsHost().startActivityForResult(PluginConfig.getInstance().getOAuthPlugin().buildLoginIntent(oauthType()),
                REQUEST_CODE_OAUTH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_OAUTH || !waiting) {
            return;
        }
        waiting = false;
        if (resultCode != Activity.RESULT_OK || data == null) {
            doOAuthFail(oauthName() + "授权已取消");
            return;
        }
        OAuthResult result = PluginConfig.getInstance().getOAuthPlugin().parseOAuthResult(data);
        if (result == null) {
            doOAuthFail(oauthName() + "授权失败");
            return;
        }
        Activity activity = jsHost() == null ? null : jsHost().getActivity();
        doOAuthSuccess(activity instanceof FragmentActivity ? (FragmentActivity) activity : null, result);
    }

    protected void doOAuthSuccess(FragmentActivity activity, OAuthResult result) {
    }

    /** The OAuth source the sign-in screen is asked for. */
    protected String oauthType() {
        return OAUTH_TYPE;
    }

    /** The source's name in the messages the page gets. */
    protected String oauthName() {
        return "微信";
    }

    protected void doOAuthFail(String errorMessage) {
        jsCallbackErrorMsg(errorMessage);
    }

    /**
     * Binds the authorised account (the provider gives the OAuth result) to the signed-in user
     * through the passport's bind service (TYPE_BIND_OAUTH_JS_BRIDGE, which asks first when the
     * account is bound to another user); the page hears the bound account's nickname, or why not.
     */
    @SuppressWarnings("unchecked")
    protected void bindOAuth(FragmentActivity activity, ParamProvider<OAuthResult> provider) {
        if (activity == null) {
            doOAuthFail("页面已关闭");
            return;
        }
        ServiceTask task = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_BIND_OAUTH_JS_BRIDGE);
        task.setActivity(activity);
        task.setCallback(new SuccessCallback<BindStatus>() {
            @Override
            public void onSuccess(BindStatus status) {
                doJsStatusCallback("nickname", status == null ? "" : status.nickname);
            }
        });
        task.setErrorHandler(new ExceptionHandler() {
            @Override
            public boolean failed(ApiException e, boolean forRecover) {
                doOAuthFail(TextUtils.isEmpty(e.getMessage()) ? "绑定已取消" : e.getMessage());
                return true;
            }
        });
        task.setRequest(new SingleValueParams<>(ParamHolder.ofProvider(provider)));
        task.submit();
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
