/*
 * Sends notification-sound setting requests as POSTs to caller-supplied URLs, and each request
 * carries the push token plus its own fields. The two per-setting methods decode with the given
 * factory and wrap the callback in a DefModelMvpHandler bound to this model. The two all-sounds
 * methods take a ready RequestHandler and pass no decoding factory. None of the four calls
 * addRequest; each runs its request directly on the application's mapi service.
 */
package com.dianping.model;

import com.dianping.app.DPApplication;
import com.dianping.archive.ArchiveFactory;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.mvp.BaseModel;
import com.dianping.mvp.DefModelMvpHandler;
import com.dianping.mvp.MvpCallBack;
import com.meituan.android.paladin.b;

public class SoundSettingModel extends BaseModel {
    static {
        b.a("862a3e8c8971c09e8f8bdf6f942d1f46");
    }
    /**
     * 获取还原通知声音设置界面的开关状态
     * @param url
     * @param edper
     * @param pushtoken
     * @param decodingFactory
     * @param mvpCallBack
     */
    public void loadSettingStatus(String url, String edper, String pushtoken, ArchiveFactory decodingFactory, MvpCallBack mvpCallBack) {
        // Sends two form fields, edper and pushtoken, and decodes the reply with decodingFactory.
        MApiRequest mApiRequest = BasicMApiRequest.mapiPost(url, decodingFactory, "edper", edper, "pushtoken", pushtoken);
        DefModelMvpHandler defModelMvpHandler = new DefModelMvpHandler(this, mvpCallBack);
        DPApplication.instance().mapiService().exec(mApiRequest, defModelMvpHandler);

    }

    /**
     * 修改通知声音设置的开关状态
     * @param url
     * @param edper
     * @param moduletypes
     * @param pushtoken
     * @param decodingFactory
     * @param mvpCallBack
     */
    public void updateSettingStatus(String url, String edper, String moduletypes, String pushtoken, ArchiveFactory decodingFactory, MvpCallBack mvpCallBack) {
        // moduletypes is sent as a single string in whatever form the caller built it.
        MApiRequest mApiRequest = BasicMApiRequest.mapiPost(url, decodingFactory, "edper", edper, "moduletypes", moduletypes, "pushtoken", pushtoken);
        DefModelMvpHandler defModelMvpHandler = new DefModelMvpHandler(this, mvpCallBack);
        DPApplication.instance().mapiService().exec(mApiRequest, defModelMvpHandler);

    }

    /**
     * 获取所有通知声音开关的状态
     * @param url
     * @param edper
     * @param pushToken
     * @param mvpHandler
     */
    public void getAllSoundsStatus(String url, String edper, String pushToken, RequestHandler<MApiRequest, MApiResponse> mvpHandler) {
        // No decoding factory is passed here, unlike the two methods above, and the caller's
        // handler receives the response directly.
        MApiRequest mApiRequest = BasicMApiRequest.mapiPost(url, "edper", edper, "pushtoken", pushToken);
        DPApplication.instance().mapiService().exec(mApiRequest, mvpHandler);

    }

    /**
     * 修改所有通知声音开关
     * @param url
     * @param isOpen
     * @param pushToken
     * @param mvpHandler
     */
    public void updateAllSoundsStatus(String url, String isOpen, String pushToken, RequestHandler<MApiRequest, MApiResponse> mvpHandler) {
        // The open state is sent as the string field isopen, together with pushtoken, and the
        // handler is given as is.
        MApiRequest mApiRequest = BasicMApiRequest.mapiPost(url, "isopen", isOpen, "pushtoken", pushToken);
        DPApplication.instance().mapiService().exec(mApiRequest, mvpHandler);

    }
}
