/*
 * Builds a GET request spec that updates chat status for a shop and user pair. It sends shopid,
 * userid and chattype as query parameters and decodes the reply as SimpleMsg.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.model.SimpleMsg;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

/**
 * 更新聊天状态
 */
public final class Shop_updatechatstatusBin {

  /**
   * 商户Id
   */
  public String shopid;

  /**
   * 用户id
   */
  public String userid;

  /**
   * 聊天类型
   */
  public Integer chattype;

  /**
   * This defaults to NORMAL and can be reassigned before calling getRequest; the value is passed
   * through unchanged.
   */
  public CacheType cacheType = CacheType.NORMAL;
  private final String apiUrl;

  static {
    PaladinResources.record("1369157a294988c0a2b2ebec67f52922");
  }

  public Shop_updatechatstatusBin() {
    apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_updatechatstatus.bin";
  }

  /**
   * @return MApi的RequestSpec实例
   */
  public MApiRequestSpec<SimpleMsg> getRequest() {
    Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
    if (shopid != null) {
      builder.appendQueryParameter("shopid", shopid);
    }
    if (userid != null) {
      builder.appendQueryParameter("userid", userid);
    }
    // chattype is an Integer, so null means it is left out. For example, chattype 2 with only
    // shopid "s1" set gives ?shopid=s1&chattype=2.
    if (chattype != null) {
      builder.appendQueryParameter("chattype", chattype.toString());
    }
    return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, SimpleMsg.DECODER);
  }

}
