/*
 * Builds a GET request that checks a shop's deposit permission, decoded as ImOrderPermissionDO.
 * The query key is camel-case "shopId" and is sent only when that field is set.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.models.ImOrderPermissionDO;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

/**
 * IM 专用接口API
 */
public final class Shop_desposit_permissionBin {

    /**
     * 店铺ID
     */
    public String shopId;

    public CacheType cacheType = CacheType.NORMAL;

    /**
     * Fixed when each instance is created, from the base URL ParrotManager held then.
     */
    private final String apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_desposit_permission.bin";

    static {
        PaladinResources.record("cfdb040575f98a0e75b72c469af33f27");
    }

    /**
     * 构建请求
     * @return
     */
    public MApiRequestSpec<ImOrderPermissionDO> getRequest() {
        final Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.shopId != null) {
            // The key matches the field name exactly, including its capital I.
            builder.appendQueryParameter("shopId", this.shopId);
        }
        return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, ImOrderPermissionDO.DECODER);
    }
}
