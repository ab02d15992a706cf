/*
 * Reads SIM identity data on Android: the IMSI of the default mobile-data SIM, or of the SIM whose
 * line number matches a given phone number, the MNC taken from an IMSI, and the device's local
 * IPv4 address. Most lookups use reflection on TelephonyManager and SubscriptionManager and check
 * only slots 0 and 1. getSubId turns a slot index into a subscription ID, which is then passed to
 * getSimInfoByMethod or getLine1Number. Failures are printed and returned as INVALID, 0, null or
 * an empty string rather than thrown.
 */
package com.dianping.videoview.utils.cellularfree;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;

public class SimNumberHelper {

    /**
     * Returned in place of an IMSI, MNC or phone number when a lookup fails; callers test for it
     * with equals.
     */
    public static final String INVALID = "invalid";

    static {
        b.a("2713b18b3fb388e05f2f2d05bc58f194");
    }

    private static final String[] CU_MNC = new String[]{"01", "06", "09"};//中国联通手机卡MNC

    //通过IMSI判定是否是联通卡
    public static boolean isCUCard(String imsi) {
        if (!imsi.equals(INVALID)) {
            return Arrays.asList(CU_MNC).contains(getMNC(imsi));
        }
        return false;
    }

    //通过IMSI获取MNC(06 中国联通)
    public static String getMNC(Context context) {
        String imsi = SimNumberHelper.getDefaultDataIMSI(context);
        if (!imsi.equals(INVALID)) {
            // An IMSI starts with a three-digit country code followed by the network code, so
            // characters 3 and 4 are the two-digit MNC; "12345…" yields "45".
            return imsi.substring(3, 5);
        }
        return INVALID;
    }

    public static String getMNC(String imsi) {
        if (TextUtils.isEmpty(imsi) || imsi.equals(INVALID)) {
            return INVALID;
        }
        return imsi.substring(3, 5);
    }

    //获取默认流量卡的IMSI
    public static String getDefaultDataIMSI(Context context) {
        // The subscription APIs used below exist from API 22 (LOLLIPOP_MR1), so older devices get
        // INVALID without any lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return _getDefaultDataIMSI(context);
        }
        return INVALID;
    }

    //获取默认流量卡的IMSI(private)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private static String _getDefaultDataIMSI(Context context) {
        String callerIMSI = INVALID;
        //最多检测两个卡槽
        for (int i = 0; i < 2; i++) {
            try {
                int subId = getSubId(context, i);
                callerIMSI = (String) getSimInfoByMethod(context, "getSubscriberId", subId);
                // Each pass reads the slot's IMSI and then stops if that slot holds the default
                // data subscription; if neither slot matches, the IMSI read for slot 1 is
                // returned.
                int activeSubId = (Integer) getDefaultDataSubId(context);
                if (activeSubId == subId) {
                    break;
                }
            } catch (Exception e) {
                // A failure, such as a null default subscription ID that cannot be unboxed, ends
                // the search and returns the IMSI last read, or INVALID if none was read.
                e.printStackTrace();
                break;
            }
        }
        return callerIMSI;
    }

    /**
     * 通过电话号码获取对应卡槽的IMSI（最多检测两个卡槽）
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static String getIMSIForPhone(Context context, String phoneNumber) {
        try {
            for (int i = 0; i < 2; i++) {
                int subId = getSubId(context, i);
                String line1Number = getPhoneNumber(context, subId);
                if (line1Number != null) {
                    // A trimmed number without a leading "+" gets "+86" prepended, so " 1234 "
                    // becomes "+861234"; phoneNumber matches only in that prefixed form.
                    String finalPhoneNumber = line1Number.trim().startsWith("+") ? line1Number.trim() : "+86" + line1Number.trim();
                    if (finalPhoneNumber.equals(phoneNumber)) {
                        return getIMSI(context, subId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return INVALID;
    }

    private static String getIMSI(Context context, int subId) {
        return (String) getSimInfoByMethod(context, "getSubscriberId", subId);
    }

    // 动态调用getLine1Number方法
    private static String getPhoneNumber(Context context, int subId) {
        String phone = INVALID;
        try {
            // getLine1Number is resolved by reflection with a subscription ID parameter; on any
            // failure INVALID is returned instead of a number.
            Method method = TelephonyManager.class
                    .getDeclaredMethod("getLine1Number", int.class);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phone = (String) method.invoke(tm, subId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    //获取指定方法的参数
    public static Class[] getMethodParamTypes(String methodName) {
        Class[] cs = null;
        try {
            Method[] declaredMethods = TelephonyManager.class.getDeclaredMethods();
            for (int i = 0; i < declaredMethods.length; i++) {
                // Takes the first overload with this name that has at least one parameter; if only
                // parameterless overloads exist, the last one's empty array is kept, and null is
                // returned when no method has the name.
                if (methodName.equals(declaredMethods[i].getName())) {
                    cs = declaredMethods[i].getParameterTypes();
                    if (cs.length >= 1) {
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
        return cs;
    }

    //通过反射动态调用TelephonyManager的指定方法
    public static Object getSimInfoByMethod(Context context, String method, int subId) {
        Object imsi = null;
        TelephonyManager tm = null;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getMethod resolves only public methods, and a null parameter-type array is treated
            // as no parameters.
            Method getSubscriberId = tm.getClass().getMethod(
                    method, SimNumberHelper.getMethodParamTypes(method)
            );
            //使private方法强制性可被调用
            getSubscriberId.setAccessible(true);
            //返回调用结果
            imsi = getSubscriberId.invoke(tm, subId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result or any reflective failure gives INVALID, so this method never returns
        // null.
        if (imsi == null) {
            return INVALID;
        }
        return imsi;
    }


    //获取用户指定默认卡槽
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static Object getDefaultDataSubId(Context context) {
        SubscriptionManager subscriptionManager = (SubscriptionManager)
                context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // On API 22 and 23 the default data subscription is read by reflection; from API 24 (N)
        // the public static method is used. Any other level, or a reflective failure, returns
        // null.
        if (22 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                Class<?> subscriptionManagerClass =
                        Class.forName(subscriptionManager.getClass().getName());
                Method getSubActDefaultDataSIM =
                        subscriptionManagerClass.getMethod("getDefaultDataSubId");
                return getSubActDefaultDataSIM.invoke(subscriptionManager);
            } catch (Exception se) {
                se.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return SubscriptionManager.getDefaultDataSubscriptionId();
        }
        return null;
    }

    //通过反射动态调用getSubId()方法
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    public static int getSubId(Context context, int slotId) {
        SubscriptionManager subscriptionManager = (SubscriptionManager)
                context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        int subId;
        try {
            Class<?> subscriptionManagerClass =
                    Class.forName(subscriptionManager.getClass().getName());
            Method getSubId =
                    subscriptionManagerClass.getMethod("getSubId", int.class);
            // Only the first subscription ID for the slot is used; any failure, including an empty
            // or null array, gives 0.
            subId = ((int[]) getSubId.invoke(subscriptionManager, slotId))[0];
        } catch (Exception e) {
            e.printStackTrace();
            subId = 0;
        }
        return subId;
    }

    //获取本机IP
    public static String getLocalIp() {
        String ipAddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (en == null) {
                return "";
            }
            // 循环遍历所有接口
            for (Enumeration<NetworkInterface> enumIpAddr = en; enumIpAddr.hasMoreElements(); ) {
                // 获取此接口下的IP地址列表
                NetworkInterface intf = enumIpAddr.nextElement();
                Enumeration<InetAddress> enumInetAddr = intf.getInetAddresses();
                while (enumInetAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddr.nextElement();
                    // Each non-loopback IPv4 address overwrites the one before, so the last one
                    // enumerated is returned; the result is empty when none exists or when a
                    // SocketException occurs.
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        ipAddress = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return ipAddress;
    }
}
