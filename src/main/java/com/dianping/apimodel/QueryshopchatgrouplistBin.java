/*
 * Builds a cached GET request for a page of shop chat groups, decoded as ShopChatGroupItemDo. Only
 * fields that are set become query parameters.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.models.ShopChatGroupItemDo;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

/**
 * IM 专用接口API
 */
public final class QueryshopchatgrouplistBin {

    /**
     * 开始
     */
    public Integer offset;

    /**
     * 每页记录数
     */
    public Integer limit;

    /**
     * 群类型
     */
    public Integer chatgrouptype;

    public CacheType cacheType = CacheType.NORMAL;

    /**
     * Evaluated when each instance is created, so an instance keeps the base URL that
     * ParrotManager held at that moment.
     */
    private final String apiUrl = ParrotManager.getInstance().getBaseUrl() + "/dzim/message/queryshopchatgrouplist.bin";

    static {
        PaladinResources.record("e53705075466e48d558dc5f64a694f2e");
    }

    /**
     * 构建请求
     * @return
     */
    public MApiRequestSpec<ShopChatGroupItemDo> getRequest() {
        // Example: offset 0 and limit 20 with no group type add "?offset=0&limit=20".
        final Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.offset != null) {
            builder.appendQueryParameter("offset", this.offset.toString());
        }
        if (this.limit != null) {
            builder.appendQueryParameter("limit", this.limit.toString());
        }
        if (this.chatgrouptype != null) {
            builder.appendQueryParameter("chatgrouptype", this.chatgrouptype.toString());
        }
        // cacheType can be changed on the instance before this call.
        return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, ShopChatGroupItemDo.DECODER);
    }
}
