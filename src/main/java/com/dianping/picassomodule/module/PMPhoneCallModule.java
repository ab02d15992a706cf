/*
 * Lets scripts place phone calls. dial runs on the main thread. It sends numbers that
 * hasExtraPhoneNo flags, which are extensions, virtual numbers with a suffix and long 400/800
 * numbers, through dealSpecialTel, then calls them directly after a CALL_PHONE permission check.
 * Any other number opens the dialer pre-filled and needs no permission. Two regular expressions
 * separate the fixed-line-with-extension and virtual-number forms before the 400/800 rule applies.
 */
package com.dianping.picassomodule.module;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.util.PermissionCallbacks;
import com.meituan.android.paladin.PaladinResources;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 电话模块
 */

@PCSBModule(name = "modulePhoneCall", isExported = true)
public class PMPhoneCallModule {

    /**
     * Prefixes checked against the number after dashes and commas are removed, and only when that
     * stripped number is longer than 10 characters.
     */
    private static String SPECIAL_400 = "400";
    private static String SPECIAL_800 = "800";

    static {
        PaladinResources.register("3dda4b9cf38e669d68711d1c74ed4a0d");
    }

    //拨号
    @PCSBMethod
    public void dial(final PicassoHost host, final JSONObject data, PicassoCallback callback) {
        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(data.optString("number"))) {
                    return;
                }
                String phoneNo = data.optString("number");
                // "010-12345678-123" takes the direct-call path. "13800000000" has no dash and no
                // 400/800 prefix, so it goes to the dialer unchanged.
                if (hasExtraPhoneNo(phoneNo)) {
                    //特殊处理400、800及带分机号的号码
                    String number = dealSpecialTel(phoneNo);
                    callPhoneDirectly(host.getContext(), number);
                } else {
                    //Uri处理
                    String uri = "tel:" + dealSpecialTel(phoneNo);
                    // ACTION_DIAL only pre-fills the dialer, so no permission is needed here.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                    host.getContext().startActivity(intent);
                }
            }
        });
    }


    /**
     * 把分机号前的分隔符替换为两个暂停符
     */
    private static String dealSpecialTel(String phoneNo) {
        // Numbers without an extension pass through unchanged.
        if (!hasExtraPhoneNo(phoneNo)) {
            return phoneNo;
        }
        String number = "";
        // The virtual-number check comes first. "13800000000-1234" becomes "13800000000,,1234",
        // and "40012345678-1" is also handled here because it has 11 digits before the dash.
        if (judgeVirtualNum(phoneNo)) {
            //虚拟号码，号码激活问题，使用两个暂停符
            number = phoneNo.replace("-", ",,");
        } else {
            //固话处理
            if (judgeFixedLineHasExtraPhoneNo(phoneNo)) {
                // Only the last dash is turned into the pause, so "010-12345678-123" becomes
                // "010-12345678,,123" and the area-code dash stays.
                number = phoneNo;
                // 截取 分机号 前面拼上 ",,"
                String num1 = number.substring(0, number.lastIndexOf("-"));
                String num2 = ",,";
                num2 += number.substring(number.lastIndexOf("-") + 1);
                number = num1 + num2;
            } else {
                // 400和800电话
                number = phoneNo.replace("-", "");
                //去除号码中已有的","分隔符
                number = number.replace(",", "");
                // Reached only when the 400/800 rule held, so the stripped number is longer than
                // 10 and both substrings are in range. "4001234567-89" becomes "4001234567,,89".
                // "400-123-4567" has just 10 digits and never gets here.
                String num1 = number.substring(0, 10);
                String num2 = ",,";
                num2 += number.substring(10);
                number = num1 + num2;
            }
        }
        return number;
    }

    /**
     * 呼叫电话，只负责直接拨打电话
     */
    public static void callPhoneDirectly(final Context context, final String phoneNo) {
        // An empty number or a null context does nothing.
        if (TextUtils.isEmpty(phoneNo) || context == null) {
            return;
        }
        PermissionCallbacks.getInstance();
        if (PermissionCallbacks.hasPermission(context, Manifest.permission.CALL_PHONE)) {
            takeActionCall(context, phoneNo);
        } else {
            // The permission prompt uses 222 as its request code, which the callback checks below.
            // The string resource is passed as the message for denial.
            PermissionCallbacks.getInstance().requestPermissions(context, 222, new String[]{Manifest.permission.CALL_PHONE}, new String[]{context.getResources().getString(R.string.pm_call_permission_failed)}, new PermissionCallbacks.PermissionCallback() {
                @Override
                public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                    // Only one permission is requested, so grantResults[0] is its result. On
                    // denial no call is made.
                    if (requestCode == 222 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        takeActionCall(context, phoneNo);
                    }
                }
            });
        }
    }


    private static void takeActionCall(final Context context, final String phoneNo) {
        if (TextUtils.isEmpty(phoneNo) || context == null) {
            return;
        }
        Intent intent = new Intent();
        try {
            // ACTION_CALL dials at once without showing the dialer. Any exception from starting it
            // is only printed.
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNo));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断电话号码是否包含分机号及虚号
     */
    public static boolean hasExtraPhoneNo(String phone) {
        // An empty number is never treated as special.
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        boolean isVirtualNum = judgeVirtualNum(phone);
        boolean isSpecialPhone = judgeFixedLineHasExtraPhoneNo(phone);
        // The stripped copy is used only for the 400/800 length and prefix test; both regex checks
        // see the raw string.
        String number = phone;
        number = number.replace("-", "");
        number = number.replace(",", "");
        return isSpecialPhone //固话
                || isVirtualNum //虚拟号码中间有分隔符
                || (number.length() > 10 && (number.startsWith(SPECIAL_400) || number.startsWith(SPECIAL_800))); //400/800
    }

    /**
     * 判断固话
     */
    public static boolean judgeFixedLineHasExtraPhoneNo(String phone) {
        // 正则表达式中的“\d”表示数字，“{m,n}” 表示数量在m-n之间
        Pattern pattern = Pattern.compile("^(0\\d{2,3}\\-)?\\d{7,8}-\\d{1,6}$");
        // matches() requires the whole string to fit. An optional area code of 0 plus 2–3 digits,
        // then 7–8 digits, then an extension of 1–6 digits. "12345678-9" matches, while
        // "010-12345678" does not because it has no extension.
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    /**
     * 判断虚拟号
     */
    public static boolean judgeVirtualNum(String phone) {
        // 11–20 digits, one dash, then 1–10 digits. "13800000000-1234" matches, and "13800000000"
        // alone does not.
        Pattern pattern = Pattern.compile("^\\d{11,20}-\\d{1,10}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }
}
