/*
 * Builds a GET request spec that deletes one quick reply by its id, with the result decoded as
 * QuickReplyOperateResultDo.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.models.QuickReplyOperateResultDo;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

/**
 * dzim 删除快捷回复
 */
public final class Shop_quickreply_deleteBin {

  /**
   * quickreplyid 快捷回复id
   */
  public Integer quickreplyid;

  /**
   * This is public and defaults to NORMAL, and it is passed unchanged to getWithDecoder together
   * with the final URL.
   */
  public CacheType cacheType = CacheType.NORMAL;
  private final String apiUrl;

  static {
    PaladinResources.record("43670e6faa09a38376a6ed09b768d116");
  }

  public Shop_quickreply_deleteBin() {
    apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_quickreply_delete.bin";
  }

  /**
   * @return MApi的RequestSpec实例
   */
  public MApiRequestSpec<QuickReplyOperateResultDo> getRequest() {
    Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
    // When quickreplyid is null the URL has no query string at all; with 42 it ends in
    // ?quickreplyid=42.
    if (quickreplyid != null) {
      builder.appendQueryParameter("quickreplyid", quickreplyid.toString());
    }
    return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, QuickReplyOperateResultDo.DECODER);
  }

}
