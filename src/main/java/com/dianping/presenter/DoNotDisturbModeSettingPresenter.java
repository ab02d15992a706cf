/*
 * Presenter for the do-not-disturb setting screen: it builds a DoNotDisturbModeSettingModel for
 * the type given at construction and drives two calls through it, reading the current setting and
 * uploading a changed one. Each call's callback closes the view's dialog first and then reports
 * success or failure, so the dialog is closed whichever way the request ends. onDestroy is
 * forwarded to the model; onStart and onStop are empty.
 */
package com.dianping.presenter;

import android.text.TextUtils;

import com.dianping.model.DoNotDisturbModeSettingModel;
import com.dianping.model.PushCongfig;
import com.dianping.model.SimpleMsg;
import com.dianping.mvp.MvpCallBack;
import com.dianping.view.DoNotDisturbModeSettingContract;
import com.meituan.android.paladin.b;

public class DoNotDisturbModeSettingPresenter implements DoNotDisturbModeSettingContract.Presenter {

    DoNotDisturbModeSettingContract.View view;
    DoNotDisturbModeSettingModel model;

    /**
     * Type given to the constructor; only used to build the model, separate from the type passed
     * to each request.
     */
    private String mModelType;

    static {
        b.a("9da98c60fd96d6884bb85062a1f8eea9");
    }

    public DoNotDisturbModeSettingPresenter(DoNotDisturbModeSettingContract.View view, String type) {
        this.view = view;
        // A model is built only for a non-empty type; with a null or empty type both fields keep
        // their defaults.
        if (!TextUtils.isEmpty(type)) {
            mModelType = type;
            model = new DoNotDisturbModeSettingModel(mModelType);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        model.onDestroy();
    }

    @Override
    public void requestDoNotDisturbModeSettingAsynchronously(String type) {
        // The type sent here comes from the caller on each call and may differ from the one the
        // model was built with.
        model.requestDoNotDisturbModeSettingAsynchronously(type, new MvpCallBack<PushCongfig>() {
            @Override
            public void onRequestFinish(PushCongfig response) {
                view.dismissDialog();
                view.requestSuccess(response);
            }

            @Override
            public void onRequestFailed(String message) {
                view.dismissDialog();
                // Unlike the upload path, the failure message is not passed to the view.
                view.requestFailed();
            }
        });
    }

    @Override
    public void uploadDoNotDisturbModeSettingAsynchronously(String edper, String token,
                                                            String type, String alertStatus) {
        // edper, token, type and alertStatus go to the model unchanged; a failure passes the
        // message on so the view can show it.
        model.uploadDoNotDisturbModeSettingAsynchronously(edper,
                token, type, alertStatus, new MvpCallBack<SimpleMsg>() {
                    @Override
                    public void onRequestFinish(SimpleMsg response) {
                        view.dismissDialog();
                        view.uploadSuccess();
                    }

                    @Override
                    public void onRequestFailed(String message) {
                        view.dismissDialog();
                        view.uploadFailed(message);
                    }
                });
    }
}
