/*
 * Fetches the face-collect service from the manager and binds it to the given activity and success
 * callback. Every failure is sent to FaceCollectFailureHandler. The configured service is returned
 * to the caller, which decides when to use it.
 */
package com.meituan.passport.utils;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.ManagerHolder;
import com.meituan.passport.converter.ExceptionHandler;
import com.meituan.passport.converter.SuccessCallback;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.service.BaseLoginService;
import com.meituan.passport.service.NetWorkServiceType;

public class FaceCollectUtils {
    static {
        PaladinResources.register("d23848e9bf99134afe5c38199731da58");
    }

    public static BaseLoginService createFaceCollectService(final FragmentActivity activity, SuccessCallback callback) {
        // With no callback there is nothing to report success to, so null is returned and no
        // service is fetched.
        if (callback == null) {
            return null;
        }
        BaseLoginService loginService = (BaseLoginService)
                ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_FACE_COLLECT_SHOW);

        loginService.setActivity(activity);
        loginService.setSuccessCallback(callback);
        // Every ApiException goes to FaceCollectFailureHandler for the same activity, whatever
        // continueBaseErrorHandle is, and the handler always returns false.
        loginService.setErrorHandler(new ExceptionHandler() {
            @Override
            public boolean failed(ApiException e, boolean continueBaseErrorHandle) {
                FaceCollectFailureHandler.handle(activity);
                return false;
            }
        });

        return loginService;
    }
}
