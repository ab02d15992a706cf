/*
 * Supplies the tab list for the reputation main screen. getTabInfo fetches it from a GET endpoint
 * with caching disabled and decodes it with KoubeiTabList.DECODER, delivering the result to a
 * ResultListener through a ManagedMapiCallback. getDefaultTabInfo builds a fixed list of three
 * tabs locally, with no request.
 */
package com.dianping.reputation.model;

import com.dianping.app.DPApplication;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.model.KoubeiTab;
import com.dianping.model.KoubeiTabList;
import com.dianping.mvp.ManagedMapiCallback;
import com.dianping.mvp.MapiRequestManager;
import com.dianping.mvp.ResultListener;
import com.meituan.android.paladin.b;

/**
 * 新的koubeitab信息的model
 */
public class NewReputationMainModel extends MapiRequestManager {

    static {
        b.a("86114d351cfedd2e34d8d3ab127c1196");
    }

    public void getTabInfo(final ResultListener<KoubeiTabList> resultListener) {
        MApiRequestSpec request = SecureMApiRequest.getWithDecoder("https://api.merchant.example/shopmanage/app/querykoubeitablist.mp", CacheType.DISABLED, KoubeiTabList.DECODER);
        // The callback holds both this manager and the listener, and the request is registered
        // through addRequest before exec sends it.
        ManagedMapiCallback managedMapiCallback = new ManagedMapiCallback<KoubeiTabList>(this, resultListener);
        addRequest(request, managedMapiCallback);
        DPApplication.instance().mapiService().exec(request, managedMapiCallback);
    }

    // 默认的tab数据
    public KoubeiTabList getDefaultTabInfo() {
        KoubeiTabList koubeiTabList = new KoubeiTabList();
        koubeiTabList.list= new KoubeiTab[3];
        KoubeiTab tab1 = new KoubeiTab();
        // Each tab pairs a name and a route with an elementId and two icon URLs, one for the
        // clicked state and one for the default state.
        tab1.tabName = "门店评价";
        tab1.actionUrl = "dpmer://dpmtshopreview";
        tab1.isH5Page = false;
        tab1.elementId = "mendianreview";
        tab1.clickIconUrl = "https://p1.images.example/dpmerchantimage/929b1054-bea9-4a09-b1c1-117100191a3d.png";
        tab1.defaultIconUrl = "https://p0.images.example/dpmerchantimage/0e2b1e09-f077-407a-b4f4-471a67b85685.png";
        koubeiTabList.list[0] = tab1;
        KoubeiTab tab2 = new KoubeiTab();
        tab2.tabName = "团单评价";
        tab2.actionUrl = "dpmer://dealcommentlist";
        tab2.isH5Page = false;
        tab2.elementId = "tuandanreview";
        tab2.clickIconUrl = "https://p0.images.example/dpmerchantimage/62fea6e9-cc91-428b-b656-ffd09d5ae82e.png";
        tab2.defaultIconUrl = "https://p1.images.example/dpmerchantimage/fd747be2-7197-403b-ba78-c3570d097a91.png";
        koubeiTabList.list[1] = tab2;
        KoubeiTab tab3 = new KoubeiTab();
        tab3.tabName = "顾客问答";
        tab3.actionUrl = "https://portal.merchant.example/ask/list";
        tab3.isH5Page = true;
        tab3.elementId = "faqreview";
        tab3.clickIconUrl = "https://p0.images.example/dpmerchantimage/14c71579-11db-4490-823b-3096a3843dfd.png";
        tab3.defaultIconUrl = "https://p1.images.example/dpmerchantimage/f873ba05-0473-49d1-80f0-0e0d79252326.png";
        koubeiTabList.list[2] = tab3;
        return koubeiTabList;
    }
}
