/*
 * Builds a GET request spec for the quick reply list. It takes no parameters, so the URL is the
 * base URL plus a fixed path, and the reply is decoded as QuickReplyListDo.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.models.QuickReplyListDo;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

/**
 * dzim 查询快捷回复列表
 */
public final class Shop_quickreply_queryBin {

  public CacheType cacheType = CacheType.NORMAL;
  private final String apiUrl;

  static {
    PaladinResources.record("bc433e2756e030c477e592e304913f5b");
  }

  public Shop_quickreply_queryBin() {
    apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_quickreply_query.bin";
  }

  /**
   * @return MApi的RequestSpec实例
   */
  public MApiRequestSpec<QuickReplyListDo> getRequest() {
    // Nothing is appended, so the request depends only on the base URL read at construction and on
    // cacheType.
    Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
    return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, QuickReplyListDo.DECODER);
  }

}
