/*
 * Reads telephony, SIM and connectivity details from the Android system services and turns each
 * into a string (or, in networkConnected, an int) for fingerprint collection. When a service,
 * permission or value is missing, it falls back to the UNKNOWN value inherited from BaseWorker.
 * The constructor looks up a TelephonyManager once and stores it in mTelmgr, and most instance
 * getters read that field. The rest go through mContext, also from BaseWorker. Most getters catch
 * Throwable, pass it to report and return UNKNOWN; getDataState, networkType and getRoam drop
 * errors silently. The getters share no mutable state, so they can be called in any order.
 */
package com.meituan.android.common.dfingerprint.collection.workers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.meituan.android.common.dfingerprint.collection.utils.StringUtils;
import com.meituan.android.common.dfingerprint.interfaces.IDFPManager;
import com.meituan.android.common.dfingerprint.utils.Permissions;
import com.meituan.android.paladin.PaladinResources;

public class TelephonyWorker extends BaseWorker {
    static {
        // Registers a resource key through a static call when the class is first loaded.
        PaladinResources.register("752befc9b79ef819a3277f5611b6544e");
    }

    /**
     * Assigned only in the constructor; it is null when the context has no telephony service, in
     * which case the getters that check it return UNKNOWN.
     */
    private TelephonyManager mTelmgr = null;

    public TelephonyWorker(IDFPManager dfpManager) {
        super(dfpManager);
        mTelmgr = (TelephonyManager) dfpManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The checks run in order: context, READ_PHONE_STATE permission, manager, then target SDK.
     * Apps targeting Android 10 (Q) or later skip getDeviceId entirely, so they always get UNKNOWN
     * here.
     */
    @SuppressLint("MissingPermission")
    public String IMEI() {
        if(mContext == null){
            return UNKNOWN;
        }
        try {
            if (!Permissions.isPermissionGranted(Manifest.permission.READ_PHONE_STATE, mContext)) {
                return UNKNOWN;
            }
            if (mTelmgr == null) {
                return UNKNOWN;
            }
            if (mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                return UNKNOWN;
            }
            String imei = mTelmgr.getDeviceId();
            if (imei == null) {
                return UNKNOWN;
            } else if (imei.length() > 0) {
                if (imei.equals("")) {
                    return UNKNOWN;
                } else if (imei.matches("0+")) {
                    return UNKNOWN;
                } else if (imei.length() == 15) {
                    return imei.replace("=", "").replace("&", "");
                } else if (imei.length() == 14 && imei.matches("[0-9]+")) {
                    return StringUtils.parse(imei).replace("=", "").replace("&", "");
                } else if (imei.length() == 16 && imei.matches("[0-9]+")) {
                    String imeiChange = imei.substring(0, 14);
                    return StringUtils.parse(imeiChange).replace("=", "").replace("&", "");
                } else {
                    return imei.replace("=", "").replace("&", "");
                }
            } else {
                return UNKNOWN;
            }
        }catch (Throwable e){
            report(e);
            return UNKNOWN;
        }
    }

    @SuppressLint("MissingPermission")
    public String IMSI(){
        String imsi = null;
        // ret starts as UNKNOWN, so a null subscriber ID and a caught error both end as UNKNOWN.
        String ret = UNKNOWN;
        if(mContext == null){
            return UNKNOWN;
        }
        try {
            if (!Permissions.isPermissionGranted(Manifest.permission.READ_PHONE_STATE, mContext)) {
                return UNKNOWN;
            }
            if (mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                return UNKNOWN;
            }
            if (mTelmgr != null) {
                imsi = mTelmgr.getSubscriberId();
            } else{
                return UNKNOWN;
            }
            if(imsi != null){
                ret = imsi.replace("=", "").replace("&", "");
            }
        }catch (Throwable e){
            report(e);
        }
        return ret;
    }
    /**
     * Needs no permission check; a null or empty ISO code gives UNKNOWN, and any other value is
     * passed through StringUtils.change.
     */
    public String simCountryIso(){
        try {
            if (mTelmgr == null) {
                return UNKNOWN;
            }
            String countryIso = mTelmgr.getSimCountryIso();
            if (countryIso == null) {
                return UNKNOWN;
            }
            if (countryIso.equals("")) {
                return UNKNOWN;
            }
            return StringUtils.change(countryIso);
        }catch (Throwable e){
            report(e);
            return UNKNOWN;
        }
    }
    /**
     * Same pattern as simCountryIso, but guarded by READ_PHONE_STATE first.
     */
    @SuppressLint("MissingPermission")
    public String simSerialNumber(){
        try {
            if (!Permissions.isPermissionGranted(Manifest.permission.READ_PHONE_STATE, mContext)) {
                return UNKNOWN;
            }
            if (mTelmgr == null) {
                return UNKNOWN;
            }
            String serialNumber = mTelmgr.getSimSerialNumber();
            if (serialNumber == null) {
                return UNKNOWN;
            }
            if (serialNumber.equals("")) {
                return UNKNOWN;
            }
            return StringUtils.change(serialNumber);
        }catch (Throwable e){
            report(e);
            return UNKNOWN;
        }
    }
    /**
     * Guarded by READ_PHONE_STATE; a null or empty voicemail number gives UNKNOWN, otherwise
     * StringUtils.change is applied.
     */
    @SuppressLint("MissingPermission")
    public String voiceMailNumber(){
        try {
            if (!Permissions.isPermissionGranted(Manifest.permission.READ_PHONE_STATE, mContext)) {
                return UNKNOWN;
            }
            if (mTelmgr == null) {
                return UNKNOWN;
            }
            String number = mTelmgr.getVoiceMailNumber();
            if (number == null) {
                return UNKNOWN;
            }
            if (number.equals("")) {
                return UNKNOWN;
            }
            return StringUtils.change(number);
        }catch (Throwable e){
            report(e);
            return UNKNOWN;
        }
    }
    /**
     * Returns the numeric data-state constant as decimal text, e.g. 2 becomes "2". Any Throwable,
     * including a null manager, leaves UNKNOWN and is not reported.
     */
    public String getDataState(){
        String dataState = UNKNOWN;
        try {
            dataState = Integer.toString(mTelmgr.getDataState());
        }catch (Throwable e){
        }
        return dataState;
    }
    public String networkCountryIso(){
        try {
            String isoCountry = mTelmgr.getNetworkCountryIso();
            if (isoCountry == null) {
                return UNKNOWN;
            }
            if (isoCountry.equals("")) {
                return UNKNOWN;
            }
            return StringUtils.change(isoCountry);
        }catch (Throwable e){
            report(e);
            return UNKNOWN;
        }
    }
    /**
     * The permission check sits outside the try. The result is "WIFI", "2G", "3G", "4G" or
     * UNKNOWN. Mobile subtypes missing from the switch (for example HSPA or NR), and connection
     * types other than Wi-Fi and mobile, keep UNKNOWN.
     */
    @SuppressLint("MissingPermission")
    public String networkType(){
        String type = UNKNOWN;
        if (!Permissions.isPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE, mContext)) {
            return UNKNOWN;
        }
        try {
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return UNKNOWN;
            }
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                type = UNKNOWN;
            }else {
                if (info.getType()  == ConnectivityManager.TYPE_WIFI) {
                    type = "WIFI";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int n = info.getSubtype();
                    switch (n){
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            type = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            type = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            type = "4G";
                            break;
                    }
                }
            }
        }catch (Throwable e){
        }
        return type;
    }
    /**
     * Returns 2 without ACCESS_NETWORK_STATE, and 1 only when the active network reports both
     * isConnected and state CONNECTED. It returns 0 for no manager, no active network or any other
     * state. This method has no try block, so exceptions reach the caller.
     */
    @SuppressLint("MissingPermission")
    public int networkConnected(){
        if (!Permissions.isPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE, mContext)) {
            return 2;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return 1;
                }
            }
        }
        return 0;
    }
    /**
     * Passes the operator code from the TelephonyManager through StringUtils.change. A null or
     * empty code, or any error, gives UNKNOWN.
     */
    public String networkOperator(){
        try {
            String networkOperator = mTelmgr.getNetworkOperator();
            if (networkOperator == null) {
                return UNKNOWN;
            }
            if (networkOperator.equals("")) {
                return UNKNOWN;
            }
            return StringUtils.change(networkOperator);
        }catch (Throwable e){
            report(e);
            return UNKNOWN;
        }
    }
    /**
     * The phone type is read only when the SIM state is READY. The int constant is turned into
     * decimal text, e.g. 1 becomes "1", before StringUtils.change. Every other SIM state falls
     * through to UNKNOWN.
     */
    public String phoneType(){
        try {
            if (mTelmgr == null) {
                return UNKNOWN;
            }
            if (mTelmgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String pt = "" + mTelmgr.getPhoneType();
                if (pt.equals("")) {
                    return UNKNOWN;
                }
                return StringUtils.change(pt);
            }
        }catch(Throwable e){
            report(e);
        }
        return UNKNOWN;
    }
    @SuppressLint("MissingPermission")
    public String phoneNumber(){
        String phoneNumber = UNKNOWN;
        try {
            if(mContext == null){
                return UNKNOWN;
            }
            if (!Permissions.isPermissionGranted(Manifest.permission.READ_PHONE_STATE, mContext)) {
                return UNKNOWN;
            }
            // phoneNumber still holds UNKNOWN at this point.
            if (mTelmgr == null) {
                return phoneNumber;
            }
            String line1Number = mTelmgr.getLine1Number();
            // A null line-1 number leaves UNKNOWN; otherwise "=" and "&" are stripped, and an
            // empty number stays empty.
            if (line1Number != null) {
                phoneNumber = line1Number.replace("=", "").replace("&", "");
            }
        } catch (Throwable e) {
            report(e);
        }
        return phoneNumber;
    }

    /**
     * Returns "1" when roaming and "0" otherwise. A caught Exception also gives "0", but an Error
     * is not caught.
     */
    public String getRoam(){
        boolean result = false;
        try {
            result = mTelmgr.isNetworkRoaming();
        }catch (Exception e){
        }
        return result ? "1":"0";
    }

    /**
     * Static so it can be called with any Context and no worker. It returns the literal "unknown"
     * for a null context or service, and otherwise the data-activity constant as decimal text.
     */
    public static String getDataActivity(Context c) {
        if (c == null) {
            return "unknown";
        }
        TelephonyManager t = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        if (t == null) {
            return "unknown";
        }
        return Integer.toString(t.getDataActivity());
    }
    /**
     * Delegates to the static overload with this worker's mContext.
     */
    public String getDataActivity() {
        return getDataActivity(mContext);
    }

    /**
     * Returns the settings lookup result unchanged, possibly null, with no UNKNOWN fallback and no
     * exception handling.
     */
    public String getAndroidId(){
        String android_id = null;
        android_id = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return android_id;
    }
}
