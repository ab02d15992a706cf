/*
 * Static checks against the Tenpay SDK: whether mobile QQ is installed, and whether it can be used
 * for payment on this device.
 */
package com.dianping.dppos.qqapi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tenpay.paybyqq.Tenpay;

public class TenPayHelper {

    public static final String APP_ID = "YOUR_QQ_APP_ID";

    public static final String ACTION_TEN_PAY = "com.dianping.base.thirdparty.qqapi.TENPAY";
    public static final String TAG = TenPayHelper.class.getSimpleName();

    /**
     * Treats any non-empty version string from the SDK as meaning the app is installed.
     */
    public static boolean isQQAppInstalled(Context context) {
        String str = Tenpay.getMobileQQVersion(context);
        if (!TextUtils.isEmpty(str)) {
            return true;
        }
        return false;

    }

    /**
     * Returns false whenever checkMobileQQ fails; otherwise true, except for versions starting
     * with "4.2" on older API levels.
     */
    public static boolean isSupportPay(Context context) {
        boolean result = Tenpay.checkMobileQQ(context);
        if(result){
            String str = Tenpay.getMobileQQVersion(context);
            if(TextUtils.isEmpty(str)){
                // An unknown or empty version still passes once checkMobileQQ has succeeded.
                result = true;
            }else{
                // QQ 4.2 cannot pay on API levels below 12
                if(str.startsWith("4.2") && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1){
                    result = false;
                }else{
                    result = true;
                }
            }
        }
        return result;
    }


}
