/*
 * Supplies tab data for a reputation screen in two ways. getTabInfo fetches a KoubeiTabList from
 * the server and hands it to the caller's MvpCallBack through a DefModelMvpHandler.
 * getDefaultTabInfo builds a fixed local list with no network call, for use when a server list is
 * not available.
 */
package com.dianping.merchant.model;

import com.dianping.app.DPApplication;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.model.KoubeiTab;
import com.dianping.model.KoubeiTabList;
import com.dianping.mvp.BaseModel;
import com.dianping.mvp.DefModelMvpHandler;
import com.dianping.mvp.MvpCallBack;
import com.meituan.android.paladin.b;

public class NewReputationMainModel extends BaseModel {
    static {
        b.a("9b3734cc8b3f500c7f530846ca521e67");
    }

    public NewReputationMainModel() {
    }

    public void getTabInfo(MvpCallBack<KoubeiTabList> mvpCallBack) {
        String url = "https://apie.merchant.example/shopmanage/app/querykoubeitablist.mp";
        // The request is uncached, and its reply is decoded straight into a KoubeiTabList by that
        // type's decoder.
        MApiRequest request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, KoubeiTabList.DECODER);
        DefModelMvpHandler handler = new DefModelMvpHandler(this, mvpCallBack);
        // The request is registered with the base model before it runs, and the same handler both
        // tracks it and receives the reply.
        this.addRequest(request, handler);
        DPApplication.instance().mapiService().exec(request, handler);
    }

    public KoubeiTabList getDefaultTabInfo () {
        KoubeiTabList result = new KoubeiTabList();
        KoubeiTab[] list = new KoubeiTab[4];
        KoubeiTab first = new KoubeiTab();
        first.tabName = "门店评价";
        first.actionUrl = "dpmer://dpmtshopreview";
        first.isH5Page = false;
        first.elementId = "mendianreview";
        first.clickIconUrl = "https://p1.images.example/dpmerchantimage/929b1054-bea9-4a09-b1c1-117100191a3d.png";
        first.defaultIconUrl = "https://p0.images.example/dpmerchantimage/0e2b1e09-f077-407a-b4f4-471a67b85685.png";
        list[0] = first;
        KoubeiTab second = new KoubeiTab();
        second.tabName = "团单评价";
        second.actionUrl = "dpmer://dealcommentlist";
        second.isH5Page = false;
        second.elementId = "tuandanreview";
        second.clickIconUrl = "https://p0.images.example/dpmerchantimage/62fea6e9-cc91-428b-b656-ffd09d5ae82e.png";
        second.defaultIconUrl = "https://p1.images.example/dpmerchantimage/fd747be2-7197-403b-ba78-c3570d097a91.png";
        list[1] = second;
        KoubeiTab third = new KoubeiTab();
        third.tabName = "顾客问答";
        third.actionUrl = "https://e.merchant.example/ask/list";
        // Unlike the first two tabs, this one opens an https web page, so isH5Page is true.
        third.isH5Page = true;
        third.elementId = "faqreview";
        third.clickIconUrl = "https://p0.images.example/dpmerchantimage/14c71579-11db-4490-823b-3096a3843dfd.png";
        third.defaultIconUrl = "https://p1.images.example/dpmerchantimage/f873ba05-0473-49d1-80f0-0e0d79252326.png";
        list[2] = third;
        result.list = list;
        return result;
    }
}
