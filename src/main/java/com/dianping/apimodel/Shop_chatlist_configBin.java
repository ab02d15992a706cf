/*
 * Builds a parameterless GET request for the chat list configuration, decoded as ImUserChatConfig.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.models.ImUserChatConfig;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

/**
 * IM 专用接口API
 */
public final class Shop_chatlist_configBin {

    public CacheType cacheType = CacheType.NORMAL;

    /**
     * Fixed when each instance is created, from the base URL ParrotManager held then.
     */
    private final String apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_chatlist_config.bin";

    static {
        PaladinResources.record("1ead0dabcfd0266f951b0ac84aca1672");
    }

    /**
     * 构建请求
     * @return
     */
    public MApiRequestSpec<ImUserChatConfig> getRequest() {
        final Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
        return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, ImUserChatConfig.DECODER);
    }
}
