/*
 * Presenter for the push-notification settings screen, backed by a SoundSettingModel pointed at
 * the push-status endpoints. Loading shows a progress dialog, fetches a PushStatusList for the
 * current account's edper and the device push token, and shows it. Saving joins the switched-off
 * items into one comma-separated value and, when that fails, offers a retry that reruns the save
 * with the same list. Every callback dismisses the progress dialog before acting.
 */
package com.dianping.presenter;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.dianping.app.DPApplication;
import com.dianping.base.push.pushservice.Push;
import com.dianping.model.PushStatusList;
import com.dianping.model.SimpleMsg;
import com.dianping.model.SoundSettingModel;
import com.dianping.mvp.MvpCallBack;
import com.dianping.utils.CollectionUtils;
import com.dianping.view.NotificationSettingContract;
import com.meituan.android.paladin.b;

import java.util.List;

public class NotificationSettingPresenter implements NotificationSettingContract.Presenter {

    NotificationSettingContract.View view;
    SoundSettingModel model;

    static {
        b.a("e5b60308022791bebbf06e92965c6a86");
    }

    public NotificationSettingPresenter(NotificationSettingContract.View view) {
        this.view=view;
        this.model=new SoundSettingModel();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        this.model.onDestroy();
    }

    @Override
    public void loadSettingStatus() {
        // The dialog shown here is closed in both callbacks, so each load ends with it dismissed.
        this.view.showProgressDialog("数据加载中...");
        // edper and the push token are read at call time, so each request uses the account and
        // token current at that moment.
        this.model.loadSettingStatus("https://api.example/merchant/common/getpushstatusnew.mp",
                DPApplication.instance().accountService().edper(),
                Push.getToken(DPApplication.instance()),
                PushStatusList.DECODER,
                new MvpCallBack<PushStatusList>() {
                    @Override
                    public void onRequestFinish(PushStatusList response) {
                            view.dismissDialog();
                            view.showData(response);
                    }

                    @Override
                    public void onRequestFailed(String message) {
                        view.dismissDialog();
                        // The server's failure message is shown as is, where the sound screen
                        // shows a fixed text instead.
                        view.showShortToast(message);

                    }
                });
    }

    @Override
    public void updateSettingStatus(final List offSettingList) {
        // The list is turned into one string with a "," separator; its element type is not checked
        // here.
        String settingValueText = CollectionUtils.toStr(offSettingList, ",");
        // An empty or null joined text is sent as "-1", e.g. an empty list saves "-1", while a
        // result of "2,5" is sent unchanged.
        String settingValue = TextUtils.isEmpty(settingValueText) ? "-1" : settingValueText;
        this.view.showProgressDialog("正在保存设置...");
        this.model.updateSettingStatus("https://api.example/merchant/common/setpushstatusnew.mp",
                DPApplication.instance().accountService().edper(),
                settingValue,
                Push.getToken(DPApplication.instance()),
                SimpleMsg.DECODER,
                new MvpCallBack<SimpleMsg>() {
                    @Override
                    public void onRequestFinish(SimpleMsg response) {
                        view.dismissDialog();
                        // Only a successful save closes the screen.
                        view.endAct();
                    }

                    @Override
                    public void onRequestFailed(String message) {
                        view.dismissDialog();
                        // On failure the user picks between retrying and leaving; neither choice
                        // keeps the screen open with unsaved changes.
                        view.showSimpleAlertDialog("提示", "保存设置失败,是否重试？", "是的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The retry calls updateSettingStatus again with the captured list
                                // (hence final), which shows a fresh progress dialog and sends a
                                // new request.
                                updateSettingStatus(offSettingList);
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling closes the screen without a saved change.
                                view.endAct();
                            }
                        });
                    }
                });

    }
}
