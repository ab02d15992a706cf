/*
 * Runs the face-open apply request and, on success, starts the follow-up face-open task. doRequest
 * sends faceOpenApplySimple through RxUtils.zipWithToken and RequestChain, with a resume chain
 * whose provider leads to faceOpenApplyAsync and then faceOpenApplyRequest. faceOpenCallback is
 * given to FaceOpenSuccessCallback, and each of its outcomes is reported to statistics with result
 * 1 or 0. Success also submits the TYPE_FACE_OPEN service task with the returned
 * ResponseCodeParams.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.passport.ManagerHolder;
import com.meituan.passport.converter.RequestChain;
import com.meituan.passport.handler.BaseHandler;
import com.meituan.passport.handler.resume.ActivityResumeHandler;
import com.meituan.passport.handler.resume.ResumeHandler;
import com.meituan.passport.pojo.request.ResponseCodeParams;
import com.meituan.passport.pojo.request.TokenCollectParams;
import com.meituan.passport.pojo.response.FaceOpenApplyResult;
import com.meituan.passport.successcallback.FaceOpenCallback;
import com.meituan.passport.successcallback.FaceOpenSuccessCallback;
import com.meituan.passport.utils.ApiProvider;
import com.meituan.passport.utils.RxUtils;
import com.meituan.passport.utils.SessionUtils;
import com.meituan.passport.utils.StatisticsUtils;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Func2;

public class FaceOpenApplyService extends BaseLoginService<TokenCollectParams, FaceOpenApplyResult> {

    /**
     * Success dispatches the next task before reporting, while failure and error only report. Only
     * an error can trigger the extra click event and session clear in reportFaceOpenResult.
     */
    private FaceOpenCallback<ResponseCodeParams> faceOpenCallback = new FaceOpenCallback<ResponseCodeParams>() {
        @Override
        public void onSuccess(final ResponseCodeParams t) {
            dispatchFaceOpenResult(t);
            reportFaceOpenResult("1", null);
        }

        @Override
        public void onFailure(final String msgRequestCode) {
            reportFaceOpenResult("0", null);
        }

        @Override
        public void onError(final String msgRequestCode, final Error error) {
            reportFaceOpenResult("0", error);
        }
    };

    static {
        com.meituan.android.paladin.b.a("9b5ac0d08cde41afb5711d4ea3ee36d6");
    }

    @Override
    protected void doRequest() {
        FragmentActivity activity = getActivity();
        // Returns without sending anything when the activity or the request parameters are
        // missing.
        if (activity == null || request == null) {
            return;
        }


        ResumeHandler.ResumeRequestProvider observableProvider = FaceOpenResumeAdapter.create(this);
        // The chain holds a single ResumeHandler, and its result is cast to ActivityResumeHandler,
        // so a different built type would throw ClassCastException.
        ActivityResumeHandler faceOpenResume = (ActivityResumeHandler) BaseHandler.HandlerChainBuilder.create()
                .append(new ResumeHandler(activity, observableProvider))
                .build();

        Func2 target = FaceOpenApplyFunc.create(this);
        rx.Observable callOb = RxUtils.zipWithToken(target);

        RequestChain.create()
                .setResumeHandler(faceOpenResume)
                .setErrorHandler(buildCodedErrorHandler(activity, 800))
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(callOb)
                .setSuccessCallback(new FaceOpenSuccessCallback(activity, faceOpenCallback))
                .setLoadingText(R.string.passport_loading)
                .execute();
    }

    /**
     * The two bound strings fill newUserExt and appKey. On the faceOpenApplyAsync path,
     * requestCode lands in the first slot and action in the second.
     */
    rx.Observable faceOpenApplyRequest(final String newUserExt, final String appKey, final String fingerprint, final String uuid) {
        return ApiProvider.getFaceApi().faceOpenApply(request.toMap(), newUserExt, appKey, fingerprint, uuid);
    }

    /**
     * Binds requestCode and action ahead of the two strings that zipWithToken supplies;
     * FaceOpenResumeAdapter calls this method.
     */
    rx.Observable faceOpenApplyAsync(final String requestCode, final String action) {
        return RxUtils.zipWithToken(FaceOpenApplyWithParamsFunc.create(this, requestCode, action));
    }

    rx.Observable faceOpenApplySimple(final String fingerprint, final String uuid) {
        return ApiProvider.getFaceApi().faceOpenApply(request.toMap(), "", "", fingerprint, uuid);
    }

    /**
     * getService must return a task for TYPE_FACE_OPEN, because it is used without a null check.
     * The session is cleared only after submit has been called.
     */
    private void dispatchFaceOpenResult(ResponseCodeParams t) {
        ServiceTask faceOpenServiceTask = ManagerHolder.getManager().getService(NetWorkServiceType.TYPE_FACE_OPEN);
        faceOpenServiceTask.setActivity(getActivity());
        faceOpenServiceTask.setRequest(t);
        faceOpenServiceTask.submit();
        SessionUtils.clearSession(getActivity());
    }

    /**
     * Writes a view event whose result is 1 on success and 0 otherwise. Example: onError with
     * YODErrorUserInteractionKey 1 writes the view event with 0, then a click event, then clears
     * the session; any other key, or a null error, writes only the view event.
     */
    private void reportFaceOpenResult(String success, Error error) {
        Map<String, Object> map = new HashMap<>();
        map.put("result", success);
        StatisticsUtils.writeModelViewWithMap(getActivity(), "b_group_6dx1bt21_mv", "c_group_omwuwsrs", map);

        if(error != null && error.YODErrorUserInteractionKey == 1) {
            StatisticsUtils.writeModelClick2(getActivity(), "b_group_pwgofw0g_mc", "c_group_omwuwsrs");
            SessionUtils.clearSession(getActivity());
        }
    }

}
