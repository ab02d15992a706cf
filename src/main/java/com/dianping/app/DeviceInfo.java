/*
 * Gathers device and app identifiers behind static getters, mostly computed on first call and held
 * in static fields for the life of the process. Fields paired with a Loaded flag cache even a null
 * result, while the other cached fields are looked up again as long as they stay null or empty.
 * Values come from the DPApplication instance, shared preferences, a file in the cache directory,
 * bundled assets and system files. Several getters write their result back to preferences so it
 * survives restarts. getUserAgent is composed from getVersionName, getChannel and getModel.
 */
package com.dianping.app;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dianping.base.app.NovaApplication;
import com.dianping.util.Logger;
import com.dianping.util.PermissionCallbacks;
import com.dianping.utils.AppInfoUtils;
import com.dianping.utils.ChannelUtils;
import com.meituan.android.common.unionid.oneid.util.NetworkUtils;
import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public final class DeviceInfo {

    static {
        PaladinResources.trace("9cdc88e678ddfd7544f175feecc09d34");
    }

    private DeviceInfo(){
    }


    /**
     * This app's own package info, fetched by getPackageInfo2; stays null while the lookup fails.
     */
    private static PackageInfo packageInfo;

    private static String imei;
    private static String channel;

    private static boolean channelLoaded;
    private static String touchVersion;
    private static boolean touchVersionLoaded;

    private static String localSource;

    private static String model;

    /**
     * Read from preferences by getCachedDeviceId; deviceIdLoaded makes that read happen once per
     * process even when it finds nothing.
     */
    private static String deviceId;
    private static boolean deviceIdLoaded;

    private static String uuid;
    private static String userAgent;
    /**
     * Starts empty rather than null because getAndroidId tests for emptiness and repeats its
     * lookup on each call until a non-empty value is stored.
     */
    private static String androidId = "";

    /**
     * As with androidId, getWifiMac keeps retrying its lookups while this is empty.
     */
    private static String wifiMac = "";

    /**
     * Keeps ASCII letters, digits and the characters . _ - /, turns each space into an underscore
     * and drops everything else; for example "SM G9 (x)" becomes "SM_G9_x".
     */
    private static String sanitize(String str){
        StringBuilder sb = new StringBuilder();
        for(char ch : str.toCharArray()){
            if(ch >= 'a' && ch <= 'z') {
                sb.append(ch);
            }else if(ch >= 'A' && ch <= 'Z'){
                sb.append(ch);
            }else if(ch >= '0' && ch <= '9'){
                sb.append(ch);
            }else if(ch == '.' || ch == '_' || ch == '-' || ch == '/'){
                sb.append(ch);
            }else if(ch == ' '){
                sb.append('_');
            }
        }
        return sb.toString();
    }

    /**
     * A NameNotFoundException is swallowed and leaves the field null, so the lookup is tried again
     * on the next call.
     */
    private static PackageInfo getPackageInfo2(){
        if(packageInfo == null){
            try{
                Context context = DPApplication._instance();
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }catch(PackageManager.NameNotFoundException e){
            }
        }
        return packageInfo;
    }

    /**
     * Reads the value stored under "deviceId" in the package-named preferences, once and only
     * after the application instance exists. A stored value that does not parse as a UUID is
     * removed from preferences and treated as absent.
     */
    private static String getCachedDeviceId(){
        if(!deviceIdLoaded && DPApplication._instance() != null){
            Context context = DPApplication._instance();
            SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            String devId = sp.getString("deviceId", null);
            if(devId != null){
                try{
                    UUID.fromString(devId);
                }catch(Exception e){
                    sp.edit().remove("deviceId").apply();
                    devId = null;
                }
            }
            deviceId = devId;
            deviceIdLoaded = true;
        }
        return deviceId;
    }

	/**
	 * Returns an empty string when the application instance is not available yet.
	 */
	public static String getSessionId(){
        DPApplication context = DPApplication._instance();
		return context == null?"":context.sessionId();
	}

    /**
     * Returns a UUID string that is stable across launches. It prefers the value in the
     * "bookinguuid" preferences, then a valid cached device id copied into them, then a fresh
     * random UUID that is saved. It returns null without caching when the application instance
     * does not exist yet.
     */
    public static String getUuid() {
        DPApplication context = DPApplication._instance();
        if(uuid == null) {
            if (context == null) {
                return null;
            }

            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("bookinguuid",
                    Context.MODE_PRIVATE);

            // This local shadows the static field, which is assigned only once the value is
            // settled.
            String uuid = sp.getString("uuid", "");
            if (TextUtils.isEmpty(uuid)) {
                String cachedDevId = getCachedDeviceId();
                if (!TextUtils.isEmpty(cachedDevId)) {
                    sp.edit().putString("uuid", cachedDevId).apply();
                    uuid = cachedDevId;
                }
            }
            // A stored value that is not a valid UUID string is discarded, so the block below
            // replaces it with a random one.
            try {
                if (!TextUtils.isEmpty(uuid)) {
                    UUID.fromString(uuid);
                }
            } catch (Exception e) {
                uuid = null;
            }

            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("uuid", uuid);
                editor.apply();
            }
            DeviceInfo.uuid = uuid;
        }
        return uuid;
    }

	/**
	 * Reuses the id kept in the cache-directory file as long as the OS info string
	 * (release;model;brand) is unchanged, and otherwise queries the telephony service. The result
	 * is cached in the field, and a fixed fallback string is used when no acceptable value is
	 * found, so this never returns null.
	 */
	public static String getImei() {
		if (imei == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(Build.VERSION.RELEASE).append(";").append(Build.MODEL)
					.append(";").append(Build.BRAND);
			// Caps the OS info at 64 characters; a 70-character release;model;brand string keeps
			// only its first 64.
			if (sb.length() > 64) {
				sb.delete(64, sb.length());
			}
			String curOsInfo = sb.toString();
			// Newlines are replaced because the cache file uses them to separate its two lines.
			if(curOsInfo.indexOf('\n') >= 0){
				curOsInfo = curOsInfo.replace('\n', ' ');
			}
			String oldOsInfo = null;
			String oldImei = null;
			// 把上次计算得到的imei存到一个文件中，只要手机os信息没有变，保证新的imei与老的imei相同
			try {
				// The file holds two newline-terminated lines, the OS info and then the id, read
				// with a single call of at most 1024 bytes. A missing file, an empty read or a
				// missing newline throws and is caught, leaving both old values null.
				File file = new File(DPApplication._instance().getCacheDir(), "cached_imei");
				FileInputStream fis = new FileInputStream(file);
				byte[] buffer = new byte[1024];
				int length;
				try{
					length = fis.read(buffer);
				}finally{
					fis.close();
				}
				String content = new String(buffer, 0, length, "UTF-8");
				int firstLineEnd = content.indexOf('\n');
				oldOsInfo = content.substring(0, firstLineEnd);
				int secondLineEnd = content.indexOf('\n', firstLineEnd + 1);
				oldImei = content.substring(firstLineEnd + 1, secondLineEnd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(curOsInfo.equals(oldOsInfo)){
				// 手机系统信息没变时保证imei不变。
				imei = oldImei;
			}else{
				// 否则置为null，算出真正正确的imei
				imei = null;
			}
			if (imei == null) {
                try {
                TelephonyManager tel = (TelephonyManager) DPApplication._instance()
                    .getSystemService(Context.TELEPHONY_SERVICE);
                // Without READ_PHONE_STATE the id stays null and the fallback below applies.
                if (PermissionCallbacks.hasPermission(DPApplication.instance(), Manifest.permission.READ_PHONE_STATE)) {
                    imei = tel.getDeviceId();
                }
				// Rejects ids shorter than 8 characters and ids made of one repeated character,
				// such as "11111111".
				if(imei != null){
					if(imei.length() >= 8){
						char ch = imei.charAt(0);
						boolean same = true;
						for(int i = 0, n = imei.length(); i < n; i++){
							if(ch != imei.charAt(i)){
								same = false;
								break;
							}
						}
						if(same){
							imei = null;
						}
					}else{
						imei = null;
					}
				}
                } catch (Exception exception) {
                }
				// 存储imei和对应的手机系统信息
				if(imei != null){
					try {
						File file = new File(DPApplication._instance().getCacheDir(), "cached_imei");
						FileOutputStream fos = new FileOutputStream(file);
						String content = new StringBuilder().append(curOsInfo).append('\n').append(imei).append('\n').toString();
						try{
							fos.write(content.getBytes("UTF-8"));
						}finally{
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// When no acceptable id is found, the old file is deleted so a stale id cannot
					// be reused by a later process.
					new File(DPApplication._instance().getCacheDir(), "cached_imei").delete();
				}
			}
			// The fallback is cached in the field too, so the lookup is not repeated in this
			// process.
			if(imei == null)
				imei = "00000000000000";
		}
		return imei;
	}

	/**
	 * For one specific package name the channel comes from ChannelUtils. Otherwise it is the first
	 * read, up to 256 bytes, of a bundled asset passed through sanitize. channelLoaded is set on
	 * each path that completes, so a missing or empty asset leaves null for the rest of the
	 * process.
	 */
	public static String getChannel(){
        if(!channelLoaded){
            // 只有dppos需要带动态channel,其他app全部保持原逻辑
            PackageInfo packageInfo = AppInfoUtils.getPackageInfo(DPApplication._instance());
            if (packageInfo != null
                    && TextUtils.equals(packageInfo.packageName, "com.dianping.dppos")) {
                channel = ChannelUtils.getChannel(DPApplication._instance());
                channelLoaded = true;
            } else {
                InputStream is = null;
                try {
                    is = DPApplication._instance().getAssets().open(PaladinResources.resolveAsset("source.txt"));
                    byte[] buff = new byte[256];
                    int len = is.read(buff);
                    if (len > 0) {
                        channel = DeviceInfo.sanitize(new String(buff, 0, len));
                    }
                } catch (Exception e) {
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                channelLoaded = true;
            }
        }
		return channel;
	}

	/**
	 * Uses the same asset-reading pattern as getChannel but keeps the bytes unsanitized, so a
	 * trailing newline in the asset becomes part of the value. A failure caches null.
	 */
	public static String getTouchVersion(){
        if(!touchVersionLoaded){
            InputStream is = null;
            try{
                is = DPApplication._instance().getAssets().open(PaladinResources.resolveAsset("touch-version.txt"));
                byte[] buff = new byte[256];
                int len = is.read(buff);
                if(len > 0){
                    touchVersion = new String(buff, 0, len);
                }
            }catch(Exception e){
            }finally{
                if(is != null){
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            touchVersionLoaded = true;
        }
		return touchVersion;
	}

	/**
	 * Sanitized Build.MODEL, cached after the first call.
	 */
	public static String getModel(){
        if(model == null) {
            model = DeviceInfo.sanitize(Build.MODEL);
        }
		return model;
	}

	/**
	 * Exceptions from the Settings.Secure lookup are swallowed. Because the check is on emptiness,
	 * the lookup repeats on later calls until it yields a non-empty value.
	 */
	public static String getAndroidId(Context context){
		if(TextUtils.isEmpty(androidId)){
			try{
				androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
			}catch (Exception e){
			}
		}
		return androidId;
	}

    /**
     * Not cached. On API 26 and above, Build.getSerial needs READ_PHONE_STATE, so without that
     * permission, or if the call throws, null is returned. Older versions read Build.SERIAL
     * directly.
     */
    public static String getSerial(){
        String serial = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (PermissionCallbacks.hasPermission(DPApplication.instance(), Manifest.permission.READ_PHONE_STATE)) {
                try {
                    serial = Build.getSerial();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            serial = Build.SERIAL;
        }
        return serial;
    }

	/**
	 * Tries the value saved under "dpwifimac" first and then NetworkUtils.mac. A non-empty fresh
	 * value has its newlines removed and is saved. Both lookups repeat on every call while the
	 * value stays empty.
	 */
	public static String getWifiMac(){
		if(TextUtils.isEmpty(wifiMac)){
			SharedPreferences sp = DPApplication.instance().getSharedPreferences(
					DPApplication.instance().getPackageName(), Context.MODE_PRIVATE);
			wifiMac = sp.getString("dpwifimac", "");
		}
		if(TextUtils.isEmpty(wifiMac)){
			wifiMac= NetworkUtils.mac(DPApplication.instance());
            if(!TextUtils.isEmpty(wifiMac)){
                SharedPreferences sp = DPApplication.instance().getSharedPreferences(
                        DPApplication.instance().getPackageName(), Context.MODE_PRIVATE);
                wifiMac = wifiMac.replace("\n","");//去掉MAC地址后的换行
                sp.edit().putString("dpwifimac", wifiMac).apply();
            }
		}
		return wifiMac;
	}

    /**
     * Builds and caches a string of the form "MApi 1.3 (<package> <version> <channel> <model>;
     * Android <release>)". For version 9.1.0, channel abc, model X_1 and release 10 it ends "9.1.0
     * abc X_1; Android 10)". A null channel is written as the word null. An exception replaces the
     * package and version, or later the whole string, with fixed defaults.
     */
    public static String getUserAgent(){
        if(userAgent == null) {
            StringBuilder ua = new StringBuilder();
            ua.append("MApi 1.3 (");
            String pkgName;
            String versionName;
            try {
                pkgName = "com.dianping.dpmerchant";
                versionName = getVersionName();
                ua.append(pkgName).append(" ").append(versionName);
            } catch (Exception e) {
                ua.append("com.dianping.dpmerchant 3.0");
            }
            String channel = null;
            try {
                channel = getChannel();
                if (channel != null) {
                    ua.append(" ").append(channel);
                } else {
                    ua.append(" null");
                }
                ua.append(" ").append(getModel()).append("; Android ")
                        .append(Build.VERSION.RELEASE).append(")");
                userAgent = ua.toString();
            } catch (Exception e) {
                userAgent = "MApi 1.3 (com.dianping.dpmerchant 3.0 null null; Android " +
                        Build.VERSION.RELEASE + ")";
            }
        }
        return userAgent;
    }

    /**
     * Both version getters read from getPackageInfo2, so they rely on that lookup having
     * succeeded.
     */
    public static String getVersionName(){
        PackageInfo pkg = getPackageInfo2();
        return pkg.versionName;
    }

    public static int getVersionCode(){
        PackageInfo pkg = getPackageInfo2();
        return pkg.versionCode;
    }

    /**
     * True when the FLAG_DEBUGGABLE bit is set in this app's ApplicationInfo flags.
     */
    public static boolean isDebuggable(){
        Context context = NovaApplication.instance();
        ApplicationInfo appInfo = context.getApplicationInfo();
        int flags = appInfo.flags;
        return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Finds a preinstall source string and caches it in memory and in preferences. A stored marker
     * value means an earlier run found no source, and the method returns empty without touching
     * the file system. Otherwise it reads a source file chosen by Build.BRAND. The first 256
     * bytes, decoded as UTF-8, are saved, or the marker is saved when the file is empty or not
     * found.
     */
    public static  String getLocalSource(){
            if(localSource==null) {
                SharedPreferences sp = DPApplication.instance().getSharedPreferences(DPApplication.instance().getPackageName() ,Context.MODE_PRIVATE);
                localSource = sp.getString("com.dianping.environment.localsource", "");
                // Setting the field to empty also makes later calls skip the whole lookup, since
                // only null triggers it.
                if ("not_have_local_source".equals(localSource) ){
                    localSource = "";
                    return "";
                }else if(TextUtils.isEmpty(localSource)){
                    InputStream is = null;
                    try {
                        // For the first two brand matches, the path comes from a reflective
                        // platform lookup (a system property, or a vendor method given the package
                        // name), with a fixed system file as default. Their inner catch logs every
                        // failure, including a missing file, so is stays null and nothing is
                        // saved. The third brand and all others open fixed paths directly.
                        if(!TextUtils.isEmpty(android.os.Build.BRAND)){
                            if (android.os.Build.BRAND.toLowerCase().contains("huawei")){
                                try {
                                    Class SystemProperties = Class.forName("android.os.SystemProperties");
                                    Method method = SystemProperties.getDeclaredMethod("get", String.class);
                                    String sourcePath = (String)method.invoke(SystemProperties, "ro.build.dianping_sourcefile");
                                    if(TextUtils.isEmpty(sourcePath)){
                                        sourcePath = "/system/etc/dpsource.source" ;
                                    }
                                    is = new FileInputStream(sourcePath);
                                }catch (Exception e){
                                    Logger.error(e.toString());
                                }
                            } else if (android.os.Build.BRAND.toLowerCase().contains("xiaomi")){
                                try {
                                    Class MiuiInit = Class.forName("miui.os.MiuiInit");
                                    Method method = MiuiInit.getMethod("getMiuiChannelPath",String.class);
                                    String sourcePath =(String) method.invoke(null,DPApplication._instance().getPackageName());
                                    if(TextUtils.isEmpty(sourcePath)){
                                        sourcePath = "/system/etc/dpsource.source" ;
                                    }
                                    is =new FileInputStream(sourcePath) ;
                                }catch (Exception e){
                                    Logger.error(e.toString());
                                }

                            }else if(android.os.Build.BRAND.toLowerCase().contains("oppo")){
                                is = new FileInputStream("/system/etc/appchannel/dpsource.source");
                            }else {
                                is = new FileInputStream("/system/etc/dpsource.source");
                            }
                        }else{
                            is = new FileInputStream("/system/etc/dpsource.source");
                        }

                        // is is null only when a reflective branch failed; the field then keeps
                        // the empty string read from preferences.
                        if(is != null){
                            byte[] buff = new byte[256];
                            int len = is.read(buff);
                            localSource = len > 0 ? new String(buff, 0, len, "UTF-8") : "";
                            if (!TextUtils.isEmpty(localSource)) {
                                sp.edit().putString("com.dianping.environment.localsource",
                                        localSource).apply();
                            } else {
                                sp.edit().putString("com.dianping.environment.localsource",
                                        "not_have_local_source").apply();
                            }
                        }
                    }catch(FileNotFoundException e ){
                        // Reached only from the fixed-path opens. The marker is saved so later
                        // runs skip the lookup, and the field already holds the empty string from
                        // preferences.
                        sp.edit().putString("com.dianping.environment.localsource",
                                "not_have_local_source").apply();
                        return "";
                    }catch(IOException e){
                        // A read error saves nothing, so the next process tries again, while this
                        // process keeps the empty value.
                        e.printStackTrace();
                    }finally {
                        if(is != null){
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        return localSource;
    }

}
