/*
 * Builds a GET request spec, with no parameters, for chat group categories. Its path sits directly
 * under the base URL, not under the shell path the other request classes here use.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.models.ChatGroupTypeDTO;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

/**
 * dzim获取群组分类
 */
public final class ShopchatgrouptypeBin {

  public CacheType cacheType = CacheType.NORMAL;
  private final String apiUrl;

  static {
    PaladinResources.record("4206ddbd29745eec6978ae5547787b6b");
  }

  public ShopchatgrouptypeBin() {
    apiUrl = ParrotManager.getInstance().getBaseUrl() + "/dzim/message/shopchatgrouptype.bin";
  }

  /**
   * @return MApi的RequestSpec实例
   */
  public MApiRequestSpec<ChatGroupTypeDTO> getRequest() {
    // The URL is fixed per instance, so between calls only cacheType can change. The reply is
    // decoded as ChatGroupTypeDTO.
    Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
    return SecureMApiRequest.getWithDecoder(builder.build().toString(), cacheType, ChatGroupTypeDTO.DECODER);
  }

}
