/*
 * Builds a GET request for a shop's business card, decoded as BusinessCardDO. shopid is sent only
 * when it is set.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.models.BusinessCardDO;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

/**
 * IM 专用接口API
 */
public final class Shop_businesscardBin {

    /**
     * 商家 ID
     */
    public String shopid;

    public CacheType cacheType = CacheType.NORMAL;

    /**
     * Fixed when each instance is created, from the current ParrotManager base URL.
     */
    private final String apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_businesscard.bin";

    static {
        PaladinResources.record("da539c6b829a6199a24a4fefce236691");
    }

    /**
     * 构建请求
     * @return
     */
    public MApiRequestSpec<BusinessCardDO> getRequest() {
        final Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.shopid != null) {
            // appendQueryParameter encodes the value, so any characters in shopid are escaped.
            builder.appendQueryParameter("shopid", this.shopid);
        }
        return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, BusinessCardDO.DECODER);
    }
}
