/*
 * Each collect() call builds three workers from the stored manager and its context and fills a
 * DFPData with them and with static app and device helpers. Gson then turns that bean into a
 * JsonObject, and more properties are appended to it, the host's map last. Nothing is kept between
 * calls except the manager, so every call reads the device afresh. Any throw along the way
 * discards the partial result and turns into a logged null.
 */
package com.meituan.android.common.dfingerprint.impl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meituan.android.common.dfingerprint.bean.DFPData;
import com.meituan.android.common.dfingerprint.collection.workers.AppInfoWorker;
import com.meituan.android.common.dfingerprint.collection.workers.DeviceInfoWorker;
import com.meituan.android.common.dfingerprint.collection.workers.EnvInfoWorker;
import com.meituan.android.common.dfingerprint.collection.workers.SystemProperWorker;
import com.meituan.android.common.dfingerprint.collection.workers.TelephonyWorker;
import com.meituan.android.common.dfingerprint.interfaces.IAdditionalEnvCheck;
import com.meituan.android.common.dfingerprint.interfaces.IDFPManager;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;

import java.util.Map;

/**
 * Gathers the device's fingerprint data for a manager: the build and system properties, the
 * telephony and network values and the app's own, as one JSON object (the DFPData fields, then the
 * network ones); with checkEnv, the host's extra environment checks too.
 */
public class DfpInfoCollector {
    /**
     * May be null; collect() then returns null before touching any worker.
     */
    private final IDFPManager mManager;

    public DfpInfoCollector(IDFPManager manager) {
        mManager = manager;
    }

    /** The data as JSON, or null when the manager has no context or collecting failed. */
    public String collect(IAdditionalEnvCheck envChecker, boolean checkEnv) {
        // A missing manager and a manager without a context are treated alike: no worker is built
        // and null is returned.
        Context context = mManager == null ? null : mManager.getContext();
        if (context == null) {
            return null;
        }
        try {
            // SystemProperWorker is given the context directly, while the other two workers take
            // the manager and get their context from it.
            SystemProperWorker system = new SystemProperWorker(context);
            TelephonyWorker telephony = new TelephonyWorker(mManager);
            EnvInfoWorker env = new EnvInfoWorker(mManager);

            DFPData data = new DFPData();
            data.setBoard(system.board());
            data.setBootloader(system.bootloader());
            data.setDevice(system.device());
            data.setGvri(system.gvri());
            data.setHardware(system.hardware());
            data.setHostname(system.host());
            data.setManufacturer(system.manufacturer());
            data.setProduct(system.product());
            data.setPsuc(system.psuc());
            data.setRadio(system.radio());
            data.setTags(system.tags());
            data.setUser(system.user());
            data.setPackageName(context.getPackageName());
            data.setPhoneType(telephony.phoneType());
            data.setSimCountryIso(telephony.simCountryIso());
            data.setNetworkCountryIso(telephony.networkCountryIso());
            data.setVoiceMailNumber(telephony.voiceMailNumber());
            data.setNearbyBaseStation(env.nearbyBaseStation());
            data.setTimeZone(env.timeZone());
            data.setAppCache(AppInfoWorker.appCache(context));
            data.setAvailableSystem(DeviceInfoWorker.availableSystem());
            data.setTotalMemory(DeviceInfoWorker.totalMemory());
            // getFirstLaunchTime stores a time the first time it finds none, so the first
            // collect() also writes to EncStore.
            data.setStartupTime(AppInfoWorker.getFirstLaunchTime(context));

            // The tree holds the bean's fields. A later addProperty with the same key as one of
            // them replaces that member rather than adding a second one.
            JsonObject json = new Gson().toJsonTree(data).getAsJsonObject();
            json.addProperty("model", system.model());
            json.addProperty("brand", system.brand());
            json.addProperty("fingerprint", system.fingerprint());
            json.addProperty("androidId", telephony.getAndroidId());
            json.addProperty("imei", telephony.IMEI());
            json.addProperty("networkType", telephony.networkType());
            json.addProperty("networkOperator", telephony.networkOperator());
            json.addProperty("currentWifi", env.currentWifi());
            json.addProperty("wifiList", env.getWifiList());
            json.addProperty("cellularIP", env.cellularIP());
            json.addProperty("coordinates", env.coordinates());
            json.addProperty("baseStation", env.baseStation());
            json.addProperty("language", env.language());
            json.addProperty("region", env.region());
            json.addProperty("proxy", EnvInfoWorker.isProxy());
            json.addProperty("vpn", EnvInfoWorker.isVPN());
            // The extras need both the flag and a checker. Because they are added last, a host key
            // such as "imei" overwrites the collected value, and a null map value becomes a JSON
            // null.
            if (checkEnv && envChecker != null) {
                Map<String, String> extra = envChecker.envInfo();
                if (extra != null) {
                    for (Map.Entry<String, String> entry : extra.entrySet()) {
                        json.addProperty(entry.getKey(), entry.getValue());
                    }
                }
            }
            return json.toString();
        } catch (Throwable e) {
            DFPLog.error(e);
            return null;
        }
    }
}
