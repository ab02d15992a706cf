/*
 * Runs one payment at a time: pay() first drops any earlier payment, records the type and the
 * listener, checks that the paying app is present, and then hands over the server's content.
 * WeChat and QQ answer through a broadcast that listen() registers before the app is launched.
 * Alipay answers through the activity result for REQUEST_CODE_ALISDK, so no receiver is registered
 * for it. context, receiver, payResult and payType are shared between pay, the receiver and
 * failed, and release() clears all of them except payType, so each answer ends the payment and
 * later broadcasts are ignored.
 */
package com.dianping.cashier;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.dianping.dppos.qqapi.TenPayHelper;
import com.dianping.dppos.wxapi.WXHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a small payment to the app that pays it, by the Flag of the cashier's PaymentResult:
 * 1 Alipay, 7 WeChat Pay, 10 QQ (Tenpay). A missing or too old app fails the payment at once; else
 * the app is opened with the content the server gave, and its answer (a broadcast of
 * {@link WXHelper#ACTION_WX_PAY} or {@link TenPayHelper#ACTION_TEN_PAY} with "errCode" 0 on
 * success and "errStr", or the Alipay screen's result) ends the payment.
 */
public class PayManager {

    /**
     * errorCode is 0 on success. -1 means the app was missing, the content could not be parsed or
     * sent, or the answer had no "errCode".
     */
    public interface IPayResult {
        void onPaySuccess(int payType, int errorCode, String errorMsg);

        void onPayFailed(int payType, int errorCode, String errorMsg);
    }

    /**
     * These values equal the PaymentResult Flag that selects the paying app.
     */
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WECHAT = 7;
    public static final int PAY_TYPE_TENPAY = 10;

    static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static final PayManager INSTANCE = new PayManager();

    private Context context;
    private BroadcastReceiver receiver;
    private IPayResult payResult;
    private int payType;

    public static PayManager instance() {
        return INSTANCE;
    }

    public void pay(int payType, String payContent, Activity activity, IPayResult payResult) {
        // Starting over unregisters the previous receiver, so an answer still outstanding from an
        // earlier payment no longer reaches a listener.
        release();
        this.payType = payType;
        this.payResult = payResult;
        if (payType == PAY_TYPE_WECHAT) {
            if (!WXHelper.isSupportPay(activity, false)) {
                failed(-1, "您尚未安装微信或版本过低，请选择其他支付方式");
                return;
            }
            PayReq req;
            try {
                JSONObject json = new JSONObject(payContent);
                req = new PayReq();
                // The server's "appid" is used when present, otherwise the app's own WeChat id.
                req.appId = json.optString("appid", WXHelper.APP_ID);
                req.partnerId = json.optString("partnerid");
                req.prepayId = json.optString("prepayid");
                req.packageValue = json.optString("package");
                req.nonceStr = json.optString("noncestr");
                req.timeStamp = json.optString("timestamp");
                req.sign = json.optString("sign");
            } catch (JSONException e) {
                failed(-1, null);
                return;
            }
            // The receiver is registered before sendReq so an answer that arrives quickly is not
            // missed. A false result from sendReq goes to failed, which also unregisters it.
            listen(activity, WXHelper.ACTION_WX_PAY);
            if (!WXHelper.getWXAPI(activity).sendReq(req)) {
                failed(-1, null);
            }
        } else if (payType == PAY_TYPE_TENPAY) {
            if (!TenPayHelper.isQQAppInstalled(activity) || !TenPayHelper.isSupportPay(activity)) {
                failed(-1, "您尚未安装手机QQ或版本过低，请选择其他支付方式");
                return;
            }
            listen(activity, TenPayHelper.ACTION_TEN_PAY);
            // payContent is opened as a URI inside the QQ package, and the outcome comes back as
            // the TenPay broadcast.
            open(activity, QQ_PACKAGE, payContent, MiniPayOrderActivity.REQUEST_CODE_TENPAY);
        } else if (payType == PAY_TYPE_ALIPAY) {
            if (!installed(activity, ALIPAY_PACKAGE)) {
                failed(-1, "您尚未安装支付宝，请选择其他支付方式");
                return;
            }
            open(activity, ALIPAY_PACKAGE, payContent, MiniPayOrderActivity.REQUEST_CODE_ALISDK);
        } else {
            // A type other than 1, 7 or 10 fails at once with -1.
            failed(-1, null);
        }
    }

    /** Drops the payment under way: its answer is no longer awaited. */
    public void release() {
        if (receiver != null) {
            try {
                // Unregistering a receiver that is no longer registered throws
                // IllegalArgumentException, and that is ignored here.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // already gone
            }
        }
        receiver = null;
        context = null;
        payResult = null;
    }

    private void listen(Activity activity, String action) {
        // The application context lets the receiver outlive the activity without holding a
        // reference to it.
        context = activity.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The listener and type are read before release() clears payResult. Because
                // release() runs before the callback, a callback that starts a new payment keeps
                // that payment's state.
                IPayResult result = payResult;
                int type = PayManager.this.payType;
                // A broadcast without "errCode" counts as failure (-1).
                int errCode = intent.getIntExtra("errCode", -1);
                String errStr = intent.getStringExtra("errStr");
                release();
                if (result == null) {
                    return;
                }
                if (errCode == 0) {
                    result.onPaySuccess(type, errCode, errStr);
                } else {
                    result.onPayFailed(type, errCode, errStr);
                }
            }
        };
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 (TIRAMISU) this overload and flag exist. RECEIVER_NOT_EXPORTED keeps
            // other apps' broadcasts from reaching the receiver, and older releases use the
            // two-argument form.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private static void open(Activity activity, String pkg, String payContent, int requestCode) {
        // The server's content is itself the URI to view, and setPackage limits the intent to the
        // named app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payContent));
        intent.setPackage(pkg);
        activity.startActivityForResult(intent, requestCode);
    }

    private static boolean installed(Context context, String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which serves
            // as the install check.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void failed(int errorCode, String errorMsg) {
        // As in the receiver, the listener is captured and the state released before the call, so
        // the callback may start another payment.
        IPayResult result = payResult;
        int type = payType;
        release();
        if (result != null) {
            result.onPayFailed(type, errorCode, errorMsg);
        }
    }
}
