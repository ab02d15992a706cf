/*
 * Turns a server-issued charge JSON string into a WeChat PayReq and hands it to the WeChat app.
 * execute builds the API from the application context, parses the charge with genWechatPayRequest
 * and sends the request only when parsing gave a request and checkWechatPay accepts the installed
 * app. When the app is missing or too old, a toast says why, as long as a context was supplied.
 * Each request carries the trade number in extData and the fixed TRANSCATION tag.
 */
package com.meituan.android.cashier.payer;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.cashier.R;
import com.meituan.android.cashier.model.params.PayParams;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.JsonBean;
import com.meituan.android.paycommon.lib.wxpay.WechatUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WechatPayer extends Payer {

  private static final String TRANSCATION = "meituanpayment";

  @Override
  public void execute(Activity activity, PayParams params, String chargePojo) {

    IWXAPI api = WechatUtils.creatWXAPI(activity.getApplicationContext());
    // A null result from parsing, for example from a null or empty charge string, means nothing is
    // sent.
    PayReq req = genWechatPayRequest(chargePojo, params.tradeNo);
    // Parsing runs before the check, so a null request skips the check and its toasts.
    if (req != null && checkWechatPay(api, activity.getApplicationContext())) {
      api.sendReq(req);
    }
  }

  /**
   * Checks run in order and the first failure returns false; passing a null context suppresses the
   * toasts.
   */
  public static boolean checkWechatPay(IWXAPI msgApi, Context context) {
    if (!msgApi.isWXAppInstalled()) {
      if (context != null) {
        DialogUtils.showToast(context, context.getString(R.string.paycommon__wechat__not_installed));
      }
      return false;
    } else if (msgApi.getWXAppSupportAPI() < 570425345) {
      // installed WeChat is too old to support payment
      if (context != null) {
        DialogUtils.showToast(context, context.getString(R.string.paycommon__wechat__not_supported));
      }
      return false;
    }
    return true;
  }

  /**
   * 生成微信支付请求的实体
   */
  public static PayReq genWechatPayRequest(String chargePojo, String tradeNo) {
    WechatPay wechatPayModel = new Gson().fromJson(chargePojo, WechatPay.class);
    if (wechatPayModel != null) {
      PayReq request = new PayReq();
      request.appId = wechatPayModel.appid;
      request.partnerId = wechatPayModel.partnerid;
      request.prepayId = wechatPayModel.prepayid;
      request.nonceStr = wechatPayModel.noncestr;
      request.timeStamp = wechatPayModel.timestamp;
      request.packageValue = wechatPayModel.packageValue;
      request.sign = wechatPayModel.sign;
      // String.valueOf turns a null tradeNo into the text "null" rather than leaving extData null.
      request.extData = String.valueOf(tradeNo);

      request.transaction = TRANSCATION;

      return request;
    }
    return null;
  }

  @JsonBean
  public static class WechatPay {

    /**
     * Gson fills these package-private fields by reflection from JSON keys with the same names.
     */
    String appid;
    String partnerid;
    String prepayid;
    String timestamp;
    String noncestr;
    String sign;

    /**
     * The JSON key "package" is a Java keyword, so it is mapped onto packageValue.
     */
    @SerializedName("package")
    String packageValue;
  }
}
