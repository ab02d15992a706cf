package com.meituan.android.common.fingerprint;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.LocationInfo;
import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

/**
 * The device fingerprint the app sends with its requests: what the app's provider knows (ids,
 * channel, location, motion) and what the device says of itself (model, system, screen, locale),
 * as JSON, gzipped and Base64-encoded behind the provider's magic number.
 */
public class FingerprintManager {

    /** Motion readings sent at most, the latest ones. */
    static final int MAX_ACCELEROMETER = 10;

    private final Context context;
    private final FingerprintInfoProvider provider;

    public FingerprintManager(Context context, FingerprintInfoProvider provider) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.provider = provider;
    }

    /** The fingerprint as it is now; each call reads everything again. */
    public String fingerprint() {
        JSONObject json = collect();
        String magic = provider == null || provider.getMagicNumber() == null ? "" : provider.getMagicNumber();
        return magic + encode(json.toString());
    }

    JSONObject collect() {
        JSONObject json = new JSONObject();
        try {
            if (provider != null) {
                json.put("uuid", provider.getUUID());
                json.put("dpid", provider.dpid());
                json.put("channel", provider.getChannel());
                json.put("source", provider.source());
                json.put("business", provider.business());
                json.put("pushToken", provider.getPushToken());
                json.put("serverTime", provider.serverCurrentTimeMillions());
                LocationInfo location = provider.getCachedLocation();
                if (location != null) {
                    json.put("location", new JSONObject().put("lat", location.latitude).put("lng", location.longitude));
                }
                try {
                    json.put("accelerometer", accelerometer(provider.getAccelerometerInfoList()));
                } catch (RuntimeException e) {
                    // the readings changed while being copied; they are left out this time
                }
            }
            json.put("localTime", System.currentTimeMillis());
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("device", Build.DEVICE);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("sdkInt", Build.VERSION.SDK_INT);
            json.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            json.put("screen", metrics.widthPixels + "x" + metrics.heightPixels + "@" + metrics.densityDpi);
            json.put("locale", Locale.getDefault().toString());
            json.put("timeZone", TimeZone.getDefault().getID());
            json.put("packageName", context.getPackageName());
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                json.put("appVersion", info.versionName);
            } catch (Exception ignored) {
                // the app's own package is always there; nothing to add otherwise
            }
        } catch (Exception ignored) {
            // a value that can't be put is left out
        }
        return json;
    }

    private static JSONArray accelerometer(List<AccelerometerInfo> readings) throws Exception {
        JSONArray array = new JSONArray();
        if (readings == null) {
            return array;
        }
        List<AccelerometerInfo> copy;
        synchronized (readings) {
            copy = new ArrayList<>(readings);
        }
        for (int i = Math.max(0, copy.size() - MAX_ACCELEROMETER); i < copy.size(); i++) {
            AccelerometerInfo a = copy.get(i);
            array.put(new JSONArray().put(a.x).put(a.y).put(a.z));
        }
        return array;
    }

    private static String encode(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
