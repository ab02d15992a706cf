/*
 * Handles a JS bridge call that logs the user in with a QQ OAuth result. After the base class's
 * success handling, it configures an OAuth login service task for the activity and submits it. On
 * success it stores the returned user in UserCenter, sends the user id to the page and reports
 * success to the oauth_login_binded monitor. On an API error it reports the failure to the same
 * monitor.
 */
package com.meituan.passport.jsbridge;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.ManagerHolder;
import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.skyeyemonitor.SkyeyeMonitorRegistry;
import com.meituan.passport.exception.skyeyemonitor.module.ExceptionReporter;
import com.meituan.passport.clickaction.ParamHolder;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.SingleValueParams;
import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.service.ServiceTask;

import java.util.Map;

public class QQLoginJSHandler extends QQBaseJSHandler {

    static {
        PaladinResources.register("931590a8d4d38e69d1c56643b87c66e5");
    }

    @Override
    public void exec() {
        super.exec();
    }

    /**
     * 用QQ授权结果登录
     * */
    @Override
    protected void doOAuthSuccess(FragmentActivity activity, OAuthResult result) {
        super.doOAuthSuccess(activity, result);

        //这里获得的用户资料要更新
        ServiceTask task = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_OAUTH_LOGIN);
        task.setActivity(activity);
        task.setCallback(new SuccessCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // If the user is null, or the host or its activity is gone, the callback ends
                // without updating UserCenter or answering the page.
                if (null == user || null == jsHost() || null == jsHost().getActivity()) {
                    return;
                }

                UserCenter userCenter = UserCenter.getInstance(jsHost().getActivity());
                if (null != user) {
                    userCenter.updateUser(user, 300);
                    doJsStatusCallback("succeed, userid: ", user.id);

                    ((ExceptionReporter)SkyeyeMonitorRegistry.getInstance().getModule("oauth_login_binded"))
                            .reportSuccess((Map)null);
                }
            }
        });
        task.setErrorHandler(new ExceptionHandler() {
            @Override
            public boolean failed(ApiException e, boolean gotoLogin) {
                // Error code 101144 is left out of failure reporting, and every other code is
                // reported.
                if (e.code != 101144) {
                    ((ExceptionReporter)SkyeyeMonitorRegistry.getInstance().getModule("oauth_login_binded"))
                            .reportFailure(e);

                }
                return true;
            }
        });
        // The OAuth result is wrapped in a ParamHolder, so the request carries it as its single
        // value.
        task.setRequest(new SingleValueParams(ParamHolder.of(result)));
        // Submit comes last, after the activity, callbacks and request are all set on the task.
        task.submit();
    }

    @Override
    public String getSignature() {
        return "fYv2KiJ4fB94TWbMpr7W3Nhb0kOmlZWVWG+GFC2FJI1FASaHslAl3kv9R/1ba7AaAD9Z01OSaY65OBnr8SjQ8g==";
    }
}
