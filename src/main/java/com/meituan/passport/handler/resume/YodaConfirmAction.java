/*
 * Action1 that captures six values at creation: a ResumeParamsAction, an AccountApi, a token,
 * YodaConfirmData, a scene and an activity. When called with a type string, it forwards all of
 * them plus that type to resumeHandler.confirm. A later callback can thus run the confirm step
 * without holding these values itself.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.api.AccountApi;
import com.meituan.passport.pojo.YodaConfirmData;

import rx.functions.Action1;

final class YodaConfirmAction implements Action1<String> {

    private final ResumeParamsAction resumeHandler;
    private final AccountApi accountApi;
    private final String token;
    private final YodaConfirmData confirmData;
    private final String scene;
    private final FragmentActivity activity;

    private YodaConfirmAction(ResumeParamsAction resumeHandler, AccountApi accountApi, String token, YodaConfirmData confirmData, String scene, FragmentActivity activity) {
        this.resumeHandler = resumeHandler;
        this.accountApi = accountApi;
        this.token = token;
        this.confirmData = confirmData;
        this.scene = scene;
        this.activity = activity;
    }

    /**
     * Returned as a raw Action1, so it fits wherever an untyped action is expected; call still
     * casts its argument to String.
     */
    public static Action1 create(ResumeParamsAction resumeHandler, AccountApi accountApi, String token, YodaConfirmData confirmData, String scene, FragmentActivity activity) {
        return new YodaConfirmAction(resumeHandler, accountApi, token, confirmData, scene, activity);
    }

    @Override
    public void call(String type) {
        resumeHandler.confirm(accountApi, token, confirmData, scene, activity, type);
    }
}
