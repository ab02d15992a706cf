/*
 * Model half of the verify-record tab lookup. checkTitle posts the edper value to the URL the
 * caller supplies and decodes the reply with the supplied factory. Before the request runs on the
 * application-wide MApi service, it is registered with BaseModel through addRequest, together with
 * a DefModelMvpHandler built around the caller's MvpCallBack. That handler is also the object that
 * receives the service's result.
 */
package com.dianping.merchant.t.model;

import com.dianping.app.DPApplication;
import com.dianping.archive.ArchiveFactory;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.model.VerifiedTabListDo;
import com.dianping.mvp.BaseModel;
import com.dianping.mvp.DefModelMvpHandler;
import com.dianping.mvp.MvpCallBack;
import com.meituan.android.paladin.b;

public class VerifyRecordAndShanHuiModel extends BaseModel{
    static {
        b.a("5d06189f89ca20b2a57affb2399296d9");
    }

    public void checkTitle(String url, String edper, ArchiveFactory<VerifiedTabListDo> decodingFactory, MvpCallBack<VerifiedTabListDo> callBack){
        MApiRequest request = BasicMApiRequest.mapiPost(url,decodingFactory,"edper",edper);
        DefModelMvpHandler defModelMvpHandler = new DefModelMvpHandler<VerifiedTabListDo>(this,callBack);
        addRequest(request,defModelMvpHandler);
        DPApplication.instance().mapiService().exec(request, defModelMvpHandler);
    }

}
