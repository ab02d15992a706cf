/*
 * Builds a parameterless GET request for the shop chat brief, decoded as ImShopMessage, using the
 * base URL held by ParrotManager.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.models.ImShopMessage;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

/**
 * IM 专用接口API
 */
public final class Shop_chatbriefBin {

    public CacheType cacheType = CacheType.NORMAL;

    private final String apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_chatbrief.bin";

    static {
        PaladinResources.record("b8b1eb51919b5278daf968e4f7671850");
    }

    /**
     * 构建请求
     * @return
     */
    public MApiRequestSpec<ImShopMessage> getRequest() {
        final Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // No query parameters are added; the builder only normalizes the fixed URL.
        return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, ImShopMessage.DECODER);
    }
}
