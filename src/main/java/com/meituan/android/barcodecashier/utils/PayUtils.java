/*
 * Static payment helpers for the bar-code cashier. getInstallApps probes which payment apps are
 * usable and folds the answers into a bit mask. payResult chooses a Payer from PayerFactory by the
 * order's pay type and wires the caller's callback or pay-button lock into it. It then starts that
 * payer on the order URL. Neither method keeps state between calls.
 */
package com.meituan.android.barcodecashier.utils;

import android.app.Activity;
import android.content.Context;

import com.meituan.android.barcodecashier.R;
import com.meituan.android.barcodecashier.orderconfim.PayButtonLock;
import com.meituan.android.barcodecashier.push.entity.OrderInfo;
import com.meituan.android.cashier.alipay.MobileSecurePayHelper;
import com.meituan.android.cashier.callbacks.IPayOrderWorkerCallbacks;
import com.meituan.android.cashier.model.params.PayParams;
import com.meituan.android.cashier.payer.AliAppPayer;
import com.meituan.android.cashier.payer.AlipayMiniPayer;
import com.meituan.android.cashier.payer.Payer;
import com.meituan.android.cashier.payer.PayerFactory;
import com.meituan.android.cashier.payer.WechatPayer;
import com.meituan.android.cashier.payer.WechatPayerWithoutPassword;
import com.meituan.android.paycommon.lib.config.MTPayConfig;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PayUtils {

    public static final String PARAM_TRADE_NO = "trade_number";

    /**
     * Returns a bit mask: 0x01 when MobileSecurePayHelper reports its app present, 0x02 when the
     * WXAPI app passes both checks below; with both present the result is 3, with neither it is 0.
     */
    public static int getInstallApps(Context context) {
        int installApps = 0;
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
        if (mspHelper.isMobileSpExist()) {
            //支付宝
            installApps |= 0x01;
        }
        // The WXAPI is created with the key from MTPayConfig's provider, so that provider must be
        // configured before this runs.
        String wechatKey = MTPayConfig.getProvider().getWechatKey();
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, wechatKey);
        // Installation alone is not enough: the reported support API level must also reach the
        // threshold for bit 0x02 to be set.
        if (wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() >= 0x22000001) {
            installApps |= 0x02;
        }
        return installApps;
    }

    public static void payResult(final Activity activity,IPayOrderWorkerCallbacks callback, OrderInfo orderInfo, PayButtonLock payButtonLock) {
        // A null order does nothing at all, with no toast and no payer call.
        if (orderInfo != null) {
            Payer payer = PayerFactory.getPayer(orderInfo.getPayType());
            if (payer == null) {
                // An unknown pay type only produces a toast; nothing is executed.
                DialogUtils.showToast(activity, R.string.cashier__not_support_pay_type);
            } else {
                if (payer instanceof AliAppPayer) {
                    ((AliAppPayer) payer).setCallback(callback);
                }
                //兼容支付宝wap支付回调
                if (payer instanceof AlipayMiniPayer) {
                    // AlipayMiniPayer and WechatPayer lock the pay button before execute, and the
                    // lock is optional; AliAppPayer, AlipayMiniPayer and
                    // WechatPayerWithoutPassword receive the callback instead.
                    if(payButtonLock!=null) {
                        payButtonLock.lockPayButton();
                    }
                    ((AlipayMiniPayer) payer).setCallback(callback);
                }
                //兼容微信
                if (payer instanceof WechatPayer) {
                    if(payButtonLock!=null) {
                        payButtonLock.lockPayButton();
                    }
                }
                if(payer instanceof WechatPayerWithoutPassword) {
                    ((WechatPayerWithoutPassword) payer).setCallback(callback);
                }
                // The payer always gets a fresh, empty PayParams, and the order URL is its only
                // order-specific input.
                final PayParams payParams = new PayParams();
                payer.execute(activity, payParams, orderInfo.getUrl());
            }
        }


    }
}
