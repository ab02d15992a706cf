/*
 * Fetches the list of international dialing-code rules with a GET to a caller-supplied URL,
 * decoding the response with the given factory. The request is registered with the base model
 * through addRequest before it runs, and the result reaches the callback through a
 * DefModelMvpHandler bound to this model.
 */
package com.dianping.model;

import com.dianping.app.DPApplication;
import com.dianping.archive.ArchiveFactory;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.mvp.BaseModel;
import com.dianping.mvp.DefModelMvpHandler;
import com.dianping.mvp.MvpCallBack;
import com.meituan.android.paladin.b;

public class ChooseCountryCodeModel extends BaseModel {
    static {
        b.a("73aad404591e87af39fa457bebc7b43b");
    }

    public void getCountryCodeList(String url, ArchiveFactory factory, MvpCallBack<InterCodeRuleList> callBack) {
        // Caching is disabled, so every call goes to the network.
        MApiRequest mApiRequest = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, factory);
        DefModelMvpHandler<InterCodeRuleList> defModelMvpHandler = new DefModelMvpHandler<InterCodeRuleList>(this, callBack);
        addRequest(mApiRequest, defModelMvpHandler);
        DPApplication.instance().mapiService().exec(mApiRequest, defModelMvpHandler);
    }
}
