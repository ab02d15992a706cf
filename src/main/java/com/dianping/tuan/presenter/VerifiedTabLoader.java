/*
 * Sends a secure POST that carries the QR code under the "edper" key and decodes the reply into a
 * tab list with the caller's decoder. The callback wraps the listener together with this manager.
 * It is registered before the request runs, so it is tracked before any reply can arrive.
 */
package com.dianping.tuan.presenter;

import com.dianping.app.DPApplication;
import com.dianping.archive.ArchiveFactory;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.model.VerifiedTabListDo;
import com.dianping.mvp.ManagedMapiCallback;
import com.dianping.mvp.MapiRequestManager;
import com.dianping.mvp.ResultListener;

public class VerifiedTabLoader extends MapiRequestManager {
    static {
        com.meituan.android.paladin.b.a("0a7647a4dcd4355dabf9d66071ce8118");
    }

    public void requestVerifiedTabs(String url, String qrCode, ArchiveFactory decoder, ResultListener<VerifiedTabListDo> listener) {
        // The decoder that is passed in decides the result type, so it must match
        // VerifiedTabListDo.
        MApiRequestSpec req = SecureMApiRequest.postWithDecoder(url, decoder, "edper", qrCode);
        ManagedMapiCallback<VerifiedTabListDo> requestCallback = new ManagedMapiCallback<>(this, listener);
        // Tracked so that onDestroy() can cancel the pending request
        addRequest(req, requestCallback);
        DPApplication.instance().mapiService().exec(req, requestCallback);
    }
}
