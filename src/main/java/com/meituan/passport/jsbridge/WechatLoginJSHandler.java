package com.meituan.passport.jsbridge;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.ManagerHolder;
import com.meituan.passport.UserCenter;
import com.meituan.passport.clickaction.ParamHolder;
import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.SingleValueParams;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.service.ServiceTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page method meituan.loginByWechat: signs in with the WeChat authorisation through the
 * passport's OAuth sign-in (TYPE_OAUTH_LOGIN); the signed-in user becomes the passport's user and
 * the page hears its id, or the service's refusal.
 */
public class WechatLoginJSHandler extends WechatBaseJSHandler {

    @Override
    @SuppressWarnings("unchecked")
    protected void doOAuthSuccess(FragmentActivity activity, OAuthResult result) {
        if (activity == null || result == null) {
            doOAuthFail("页面已关闭");
            return;
        }
        ServiceTask task = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_OAUTH_LOGIN);
        task.setActivity(activity);
        task.setCallback(WechatLoginSuccessCallback.create(this));
        task.setErrorHandler(new ExceptionHandler() {
            @Override
            public boolean failed(ApiException e, boolean forRecover) {
                doOAuthFail(e.getMessage());
                return true;
            }
        });
        task.setRequest(new SingleValueParams(ParamHolder.of(result)));
        task.submit();
    }

    /** The user the WeChat sign-in gave: kept as the passport's user, and its id told to the page. */
    void onLoginSuccess(User user) {
        if (user == null || jsHost() == null || jsHost().getActivity() == null) {
            return;
        }
        UserCenter.getInstance(jsHost().getActivity()).updateUser(user, 300);
        JSONObject answer = new JSONObject();
        try {
            answer.put("userid", user.id);
        } catch (JSONException ignored) {
        }
        jsCallback(answer);
    }
}
