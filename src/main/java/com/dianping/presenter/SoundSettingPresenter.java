/*
 * Presenter for the sound settings screen, sharing SoundSettingModel with the notification screen
 * but using the sound-status endpoints. Per-item status is loaded and saved just as on that
 * screen: a progress dialog, edper and push token read at call time, the off-list joined with
 * commas, and a retry dialog on failed save. A second pair of calls reads and sets one all-sounds
 * switch through raw MApi handlers, reading fields from the DPObject result by name. Each callback
 * dismisses the dialog first.
 */
package com.dianping.presenter;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;
import com.dianping.model.SoundSettingModel;
import com.dianping.model.SoundStatusList;
import com.dianping.mvp.MvpCallBack;
import com.dianping.utils.CollectionUtils;
import com.dianping.view.SoundSettingContract;
import com.meituan.android.paladin.b;

import java.util.List;

public class SoundSettingPresenter implements SoundSettingContract.Presenter {
    SoundSettingContract.View view;
    SoundSettingModel model;

    static {
        b.a("0a814b64051d67210d6c9386d47853c9");
    }

    public SoundSettingPresenter(SoundSettingContract.View view) {
        this.view = view;
        this.model = new SoundSettingModel();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Forwarded so the model can deal with the requests it issued; onStart and onStop do
        // nothing.
        this.model.onDestroy();
    }

    @Override
    public void loadSettingStatus() {
        view.showProgressDialog("数据加载中...");
        model.loadSettingStatus("https://api.example/merchant/common/getsoundstatusnew.mp",
                DPApplication.instance().accountService().edper(),
                Push.getToken(DPApplication.instance()),
                SoundStatusList.DECODER,
                new MvpCallBack<SoundStatusList>() {
                    @Override
                    public void onRequestFinish(SoundStatusList response) {
                        view.dismissDialog();
                        view.showData(response);
                    }

                    @Override
                    public void onRequestFailed(String message) {
                        view.dismissDialog();
                        // The server message is ignored; a fixed busy text is shown on every load
                        // failure.
                        view.showShortToast("系统繁忙，请稍后再试");
                    }
                });
    }

    @Override
    public void updateSettingStatus(final List offSettingList) {
        // The comma-separated text of the switched-off items is what the server stores for this
        // screen.
        String settingValueText = CollectionUtils.toStr(offSettingList, ",");
        // An empty or null joined text becomes "-1", e.g. an empty list saves "-1", while "1,4" is
        // sent unchanged.
        String settingValue = TextUtils.isEmpty(settingValueText) ? "-1" : settingValueText;
        view.showProgressDialog("正在保存设置...");
        model.updateSettingStatus("https://api.example/merchant/common/setsoundstatusnew.mp",
                DPApplication.instance().accountService().edper(),
                settingValue,
                Push.getToken(DPApplication.instance()),
                SimpleMsg.DECODER,
                new MvpCallBack<SimpleMsg>() {
                    @Override
                    public void onRequestFinish(SimpleMsg response) {
                        view.dismissDialog();
                        // A successful save closes the screen straight away.
                        view.endAct();
                    }

                    @Override
                    public void onRequestFailed(String message) {
                        view.dismissDialog();
                        // The retry choice resends the same captured list with a new progress
                        // dialog; cancel closes the screen unsaved.
                        view.showSimpleAlertDialog("提示", "保存设置失败,是否重试？",
                                "是的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateSettingStatus(offSettingList);
                                    }
                                }, "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        view.endAct();
                                    }
                                });
                    }
                });
    }

    @Override
    public void getAllSoundsStatus() {
        view.showProgressDialog("数据加载中...");
        // This call uses a RequestHandler on raw MApi types instead of an MvpCallBack, so the
        // result is read here rather than decoded by a DECODER.
        model.getAllSoundsStatus("https://api.example/merchant/common/getallsoundstatus.mp", DPApplication.instance().accountService().edper(),
                Push.getToken(DPApplication.instance()), new RequestHandler<MApiRequest, MApiResponse>() {
            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                view.dismissDialog();
                // The result is cast to DPObject and its boolean "status" field sets the
                // all-sounds switch in the view.
                DPObject result = (DPObject) response.result();
                view.refreshAllSoundsSettingStatus(result.getBoolean("status"));
            }

            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
                view.dismissDialog();
                view.showShortToast("系统繁忙，请稍后再试");
            }
        });
    }

    @Override
    public void updateAllSoundsStatus(final Boolean isOpenAllSounds) {
        view.showProgressDialog("数据加载中...");
        // The Boolean is sent as its text, "true" or "false" (a null Boolean would become "null");
        // unlike the read call, no edper is passed.
        model.updateAllSoundsStatus("https://api.example/merchant/common/setallsoundstatus.mp", String.valueOf(isOpenAllSounds),
                Push.getToken(DPApplication.instance()), new RequestHandler<MApiRequest, MApiResponse>() {
                    @Override
                    public void onRequestFinish(MApiRequest request, MApiResponse response) {
                        view.dismissDialog();
                        DPObject result = (DPObject) response.result();
                        // The switch is refreshed only when errorCode is 0; any other code just
                        // closes the dialog and leaves the view's switch as it was, with no toast.
                        if (result.getInt("errorCode") == 0) {
                            view.refreshAllSoundsSettingStatus(isOpenAllSounds);
                        }
                    }

                    @Override
                    public void onRequestFailed(MApiRequest request, MApiResponse response) {
                        view.dismissDialog();
                        // Transport failures get the same fixed busy text as the other sound
                        // requests.
                        view.showShortToast("系统繁忙，请稍后再试");
                    }
                });
    }
}
