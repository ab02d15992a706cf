/*
 * Builds a GET request for a shop's chat list, decoded as ImUserChatItem. Only set values of size
 * and startId are added as query parameters.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.models.ImUserChatItem;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

/**
 * IM 专用接口API
 */
public final class Shop_chatlistBin {

    /**
     * 条数
     */
    public Integer size;

    public Integer startId;

    public CacheType cacheType = CacheType.NORMAL;

    /**
     * Evaluated when each instance is created, so an instance keeps the base URL of that moment.
     */
    private final String apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_chatlist.bin";

    static {
        PaladinResources.record("74df3abc8ec41d5da527aab0d5f90ee2");
    }

    /**
     * 构建请求
     * @return
     */
    public MApiRequestSpec<ImUserChatItem> getRequest() {
        final Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        // Example: size 20 with startId null sends only "size=20".
        if (this.size != null) {
            builder.appendQueryParameter("size", this.size.toString());
        }
        if (this.startId != null) {
            builder.appendQueryParameter("startId", this.startId.toString());
        }
        return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, ImUserChatItem.DECODER);
    }
}
