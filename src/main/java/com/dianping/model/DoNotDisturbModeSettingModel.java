/*
 * Reads and writes push do-not-disturb settings for one of two setting kinds chosen at
 * construction. The type picks a pair of endpoint names, and both request methods append them to
 * the same base URL. Each method posts a form that includes the push token, registers the request
 * with the base model, executes it and delivers the decoded result to the callback.
 */
package com.dianping.model;

import com.dianping.app.DPApplication;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.mvp.BaseModel;
import com.dianping.mvp.DefModelMvpHandler;
import com.dianping.mvp.MvpCallBack;
import com.meituan.android.paladin.b;

public class DoNotDisturbModeSettingModel extends BaseModel {
    private String getConfigUrl = null;
    private String setConfigUrl = null;
    static {
        b.a("d3abdcac64e2eb5a8ec957270327d422");
    }
    /**
     * Only the exact strings "message" and "audio" set the endpoints; any other value leaves both
     * endpoint names null.
     */
    public DoNotDisturbModeSettingModel(String type) {
        if (type.equals("message")) {
            getConfigUrl = "getpushconfignew.mp";
            setConfigUrl = "setpushconfignew.mp";
        } else if (type.equals("audio")) {
            getConfigUrl = "getpushsoundconfig.mp";
            setConfigUrl = "setpushsoundconfig.mp";
        }
    }

    /**
     * 请求免打扰提醒消息接口数据
     *
     * @param pushToken  推送token
     * @param callBack   免打扰提醒返回实体回调接口
     */
    public void requestDoNotDisturbModeSettingAsynchronously(String pushToken,MvpCallBack<PushCongfig> callBack) {
        // The response is decoded with PushCongfig.DECODER, and pushtoken is the only form field
        // sent.
        MApiRequest mapiRequest = BasicMApiRequest.mapiPost("https://apie.merchant.example/merchant/common/"+ getConfigUrl, PushCongfig.DECODER
                ,"pushtoken", pushToken);
        DefModelMvpHandler<PushCongfig> handler = new DefModelMvpHandler(this,callBack);
        addRequest(mapiRequest,handler);
        DPApplication.instance().mapiService().exec(mapiRequest, handler);
    }

    /**
     * 上传免打扰提醒设置信息接口
     *
     * @param open       状态
     * @param startTime  开始时间
     * @param endTime    结束时间
     * @param callBack    回调接口
     */
    public void uploadDoNotDisturbModeSettingAsynchronously(String open, String startTime, String endTime ,String pushToken,MvpCallBack<SimpleMsg> callBack) {
        // Fields go out as status, startTime, endTime and pushtoken. The times are passed through
        // as given strings, with no format check here.
        MApiRequest mapiRequest = BasicMApiRequest.mapiPost("https://apie.merchant.example/merchant/common/"+  setConfigUrl, SimpleMsg.DECODER
                ,"status", open
                ,"startTime", startTime
                ,"endTime", endTime
                ,"pushtoken", pushToken);
        DefModelMvpHandler<SimpleMsg> handler = new DefModelMvpHandler(this,callBack);
        addRequest(mapiRequest,handler);
        DPApplication.instance().mapiService().exec(mapiRequest, handler);
    }
}
