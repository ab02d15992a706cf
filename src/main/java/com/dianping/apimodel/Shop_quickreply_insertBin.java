/*
 * Builds a POST request spec that adds a quick reply. Unlike the GET classes, it sends its data as
 * a flat name-value array rather than in the URL, and it takes no cache type.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.models.QuickReplyOperateResultDo;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;

/**
 * dzim 新增快捷回复
 */
public final class Shop_quickreply_insertBin {

  /**
   * quickreplyname 快捷回复内容
   */
  public String quickreplyname;

  private final String apiUrl;

  static {
    PaladinResources.record("d9ae18f7c93dedff550504fbb93fd7ba");
  }

  public Shop_quickreply_insertBin() {
    apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_quickreply_insert.bin";
  }

  /**
   * @return MApi的RequestSpec实例
   */
  public MApiRequestSpec<QuickReplyOperateResultDo> getRequest() {
    // Names and values alternate, so a reply text of "Thanks" gives the two-element array
    // ["quickreplyname", "Thanks"]. When the text is null, the array passed on is empty.
    ArrayList<String> builder = new ArrayList<String>();

    if (quickreplyname != null) {
      builder.add("quickreplyname");
      builder.add(quickreplyname);
    }
    return SecureMApiRequest.postWithDecoder(apiUrl, QuickReplyOperateResultDo.DECODER, builder.toArray(new String[builder.size()]));
  }

}
