/*
 * Builds a GET request that updates message read state, decoded as IMSettingResult. Every value,
 * including messageids, travels in the query string, and only fields that are set are appended.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.models.IMSettingResult;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

/**
 * IM 专用接口API
 */
public final class Shop_msgread_updateBin {

    /**
     * 会话用户ID
     */
    public String userid;

    /**
     * 商户ID
     */
    public String shopid;

    /**
     * 客户端类型
     */
    public Integer clienttype;

    /**
     * 消息id
     */
    public String messageids;

    public CacheType cacheType = CacheType.NORMAL;

    /**
     * Evaluated when each instance is created, so it uses the base URL that ParrotManager held at
     * that time.
     */
    private final String apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_msgread_update.bin";

    static {
        PaladinResources.record("8f4b89e87d082e52a3fe7dc7fd6f7d59");
    }

    /**
     * 构建请求
     * @return
     */
    public MApiRequestSpec<IMSettingResult> getRequest() {
        final Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        if (this.userid != null) {
            builder.appendQueryParameter("userid", this.userid);
        }
        if (this.shopid != null) {
            builder.appendQueryParameter("shopid", this.shopid);
        }
        if (this.clienttype != null) {
            // Example: clienttype 2 is sent as "clienttype=2"; null leaves the key out.
            builder.appendQueryParameter("clienttype", this.clienttype.toString());
        }
        if (this.messageids != null) {
            // messageids goes as one encoded string value; this code does not split or join it.
            builder.appendQueryParameter("messageids", this.messageids);
        }
        return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, IMSettingResult.DECODER);
    }
}
