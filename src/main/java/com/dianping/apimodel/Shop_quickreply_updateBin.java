/*
 * Builds a GET request spec that updates a quick reply. Its id and new text go as query
 * parameters, and the result is decoded as QuickReplyOperateResultDo.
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
 * dzim 更新快捷回复
 */
public final class Shop_quickreply_updateBin {

  /**
   * quickreplyid 快捷回复id
   */
  public Integer quickreplyid;

  /**
   * quickreplyname 快捷回复内容
   */
  public String quickreplyname;

  /**
   * This defaults to NORMAL, and the caller may assign another value before calling getRequest.
   */
  public CacheType cacheType = CacheType.NORMAL;
  private final String apiUrl;

  static {
    PaladinResources.record("78195c1857a53098ec186f1491a2a568");
  }

  public Shop_quickreply_updateBin() {
    apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_quickreply_update.bin";
  }

  /**
   * @return MApi的RequestSpec实例
   */
  public MApiRequestSpec<QuickReplyOperateResultDo> getRequest() {
    Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
    // Each field is checked on its own, so either one can be sent alone. Id 7 with the text "See
    // you" becomes ?quickreplyid=7&quickreplyname=See%20you, because the text is percent-encoded.
    if (quickreplyid != null) {
      builder.appendQueryParameter("quickreplyid", quickreplyid.toString());
    }
    if (quickreplyname != null) {
      builder.appendQueryParameter("quickreplyname", quickreplyname);
    }
    return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, QuickReplyOperateResultDo.DECODER);
  }

}
