/*
 * Builds a GET request spec for a paged unit query. The caller sets any of the public fields and
 * then calls getRequest. getRequest adds each non-null field as a query parameter to a URL fixed
 * at construction. It returns that URL with the cache type and an ImSendGroupDo decoder.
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
 * dzim 按类型分页查询单元
 */
public final class Shop_queryunit_bytypeBin {

  /**
   * 单元类型
   */
  public Integer unittype;

  /**
   * 用户id
   */
  public String userid;

  /**
   * 商户Id
   */
  public String shopid;

  /**
   * 店铺类型
   */
  public Integer shoptype;

  /**
   * start 从第几条开始
   */
  public Integer start;

  /**
   * limit 加载多少条
   */
  public Integer limit;

  /**
   * This is read on every getRequest call, so a change made after construction still applies to
   * the next request built.
   */
  public CacheType cacheType = CacheType.NORMAL;
  private final String apiUrl;

  static {
    PaladinResources.record("a64418691f970ff18574f1dbb0ae481f");
  }

  public Shop_queryunit_bytypeBin() {
    // The base URL is read only once, here, so this instance keeps that prefix even if the base
    // URL later changes.
    apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_queryunit_bytype.bin";
  }

  /**
   * @return MApi的RequestSpec实例
   */
  public MApiRequestSpec<ImSendGroupDo> getRequest() {
    Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
    // A null field is left out, but zero is sent: unittype 3, start 0 and limit 20 give
    // ?unittype=3&start=0&limit=20, in the order of these checks.
    if (unittype != null) {
      builder.appendQueryParameter("unittype", unittype.toString());
    }
    if (userid != null) {
      builder.appendQueryParameter("userid", userid);
    }
    if (shopid != null) {
      builder.appendQueryParameter("shopid", shopid);
    }
    if (shoptype != null) {
      builder.appendQueryParameter("shoptype", shoptype.toString());
    }
    if (start != null) {
      builder.appendQueryParameter("start", start.toString());
    }
    if (limit != null) {
      builder.appendQueryParameter("limit", limit.toString());
    }
    return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, ImSendGroupDo.DECODER);
  }

}
