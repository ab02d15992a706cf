/*
 * Builds a GET request spec for the units query from two optional identifiers. Only the non-null
 * ones are appended to a URL fixed at construction, and the reply is decoded as ImSendGroupDo.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.models.ImSendGroupDo;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

/**
 * dzim 查询单元
 */
public final class Shop_queryunitsBin {

  /**
   * 用户id
   */
  public String userid;

  /**
   * 商户Id
   */
  public String shopid;

  public CacheType cacheType = CacheType.NORMAL;
  private final String apiUrl;

  static {
    PaladinResources.record("063fdaf3735041111b744e71cc246b94");
  }

  public Shop_queryunitsBin() {
    apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_queryunits.bin";
  }

  /**
   * @return MApi的RequestSpec实例
   */
  public MApiRequestSpec<ImSendGroupDo> getRequest() {
    Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
    // appendQueryParameter encodes the value, so identifiers containing & or spaces reach the
    // server intact. An empty string is still sent, as userid=.
    if (userid != null) {
      builder.appendQueryParameter("userid", userid);
    }
    if (shopid != null) {
      builder.appendQueryParameter("shopid", shopid);
    }
    return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, ImSendGroupDo.DECODER);
  }

}
