/*
 * Builds a POST request spec that sends a chat message. The caller fills in any of the nine public
 * fields, and getRequest packs each non-null one into a flat name-value array. That array is
 * posted to a URL fixed at construction, and the reply is decoded as SimpleMsg.
 */
package com.dianping.apimodel;

import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.model.SimpleMsg;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;

/**
 * 发送消息
 */
public final class Shop_sendmessageBin {

  /**
   * 用户是否首次
   */
  public Integer userfirst;

  /**
   * 消息来源应用类型
   */
  public Integer apptype;

  /**
   * 消息类型
   */
  public Integer type;

  /**
   * 商户Id
   */
  public String shopid;

  /**
   * 用户id
   */
  public String userid;

  /**
   * 发送消息内容
   */
  public String message;

  /**
   * 店铺类型
   */
  public Integer shoptype;

  /**
   * 需要附加在发送消息内容中的数据
   */
  public String extradata;

  /**
   * This field has no description, but like the others it is posted under the name cx only when it
   * is non-null.
   */
  public String cx;

  private final String apiUrl;

  static {
    PaladinResources.record("67cafb5b5fa8e364169e6bc6951acd68");
  }

  public Shop_sendmessageBin() {
    apiUrl = ParrotManager.getInstance().getBaseUrl() + "/general/platform/dzim/shell/shop_sendmessage.bin";
  }

  /**
   * @return MApi的RequestSpec实例
   */
  public MApiRequestSpec<SimpleMsg> getRequest() {
    // Names and values alternate in a fixed order: type 1, shopid "s1" and message "hi" give
    // ["type", "1", "shopid", "s1", "message", "hi"]. A null field leaves no slot.
    ArrayList<String> builder = new ArrayList<String>();

    if (userfirst != null) {
      builder.add("userfirst");
      builder.add(userfirst.toString());
    }
    if (apptype != null) {
      builder.add("apptype");
      builder.add(apptype.toString());
    }
    if (type != null) {
      builder.add("type");
      builder.add(type.toString());
    }
    if (shopid != null) {
      builder.add("shopid");
      builder.add(shopid);
    }
    if (userid != null) {
      builder.add("userid");
      builder.add(userid);
    }
    if (message != null) {
      builder.add("message");
      builder.add(message);
    }
    if (shoptype != null) {
      builder.add("shoptype");
      builder.add(shoptype.toString());
    }
    if (extradata != null) {
      builder.add("extradata");
      builder.add(extradata);
    }
    if (cx != null) {
      builder.add("cx");
      builder.add(cx);
    }
    // With n fields set, the array passed on holds exactly 2n strings.
    return SecureMApiRequest.postWithDecoder(apiUrl, SimpleMsg.DECODER, builder.toArray(new String[builder.size()]));
  }

}
