/*
 * Issues one secure POST request for a sales-contacts list. The response is decoded with a
 * caller-supplied archive factory and delivered to a listener as SalesContactsList. The request is
 * registered with this manager before it is executed.
 */
package com.dianping.model;

import com.dianping.app.DPApplication;
import com.dianping.archive.ArchiveFactory;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.mvp.ManagedMapiCallback;
import com.dianping.mvp.MapiRequestManager;
import com.dianping.mvp.ResultListener;
import com.meituan.android.paladin.PaladinResources;

public class MessageActModel extends MapiRequestManager
{
    /**
     * shopId and dealId are sent unchanged as the "shopid" and "dealid" parameters. The callback
     * wraps the listener together with this manager.
     */
    public void loadData(final ArchiveFactory factory, final String shopId, final String dealId, final ResultListener<SalesContactsList> listener) {
        final MApiRequestSpec request = SecureMApiRequest.postWithDecoder("https://api.example/gmop/sales/getsalescontactslist.mp", factory, "shopid", shopId, "dealid", dealId);
        final ManagedMapiCallback mapiCallback = new ManagedMapiCallback<>(this, listener);
        // The request is added to the manager first, so it is already tracked when the mapi
        // service runs it and the callback fires.
        this.addRequest(request, mapiCallback);
        DPApplication.instance().mapiService().exec(request, mapiCallback);
    }
    
    static {
        PaladinResources.register("a18100cc24c764f2027f82a88623e1ba");
    }
}
