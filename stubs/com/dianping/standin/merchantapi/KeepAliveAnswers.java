package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The merchant API stand-in's answer for the keep-alive setting guides of a phone
 * (KeepAliveService/brandInfoToManual): the settings a phone of the given brand and system level
 * has, each with the system page that changes it. Register it with
 * {@code KeepAliveAnswers.register(server)}.
 */
public class KeepAliveAnswers {

    public static void register(MerchantApiServer server) {
        server.route("/gateway/merchantcommunication/KeepAliveService/brandInfoToManual", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String brand = call.param("brand");
                int sdk;
                try {
                    sdk = Integer.parseInt(call.param("systemVersion"));
                } catch (NumberFormatException | NullPointerException e) {
                    throw new MerchantApiServer.ApiError(400, "请求失败", "系统版本无效");
                }
                if (brand == null || brand.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "请求失败", "缺少品牌");
                }
                List<DPObject> guides = new ArrayList<>();
                guides.add(guide("101", "省电模式", "android.settings.BATTERY_SAVER_SETTINGS"));
                if (sdk < 28) {
                    // the Wi-Fi sleep policy is gone from the system settings since Android 9
                    guides.add(guide("102", "休眠时保持WLAN连接", "android.settings.WIFI_IP_SETTINGS"));
                }
                guides.add(guide("107", "媒体音量", "android.settings.SOUND_SETTINGS"));
                guides.add(guide("113", "通知权限", "default"));
                String autoStart = autoStartPage(brand.toLowerCase(Locale.ROOT));
                if (autoStart != null) {
                    guides.add(guide("111", "自启动", autoStart));
                }
                if (sdk >= 23) {
                    guides.add(guide("112", "电池优化白名单", "android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                }
                return new DPObject("KeepAliveManual").edit()
                        .putArray("data", guides.toArray(new DPObject[0])).generate();
            }
        });
    }

    /** The brand's own auto-start page (package/class), or null for a brand with none. */
    private static String autoStartPage(String brand) {
        switch (brand) {
            case "huawei":
            case "honor":
                return "com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity";
            case "xiaomi":
            case "redmi":
                return "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity";
            case "oppo":
                return "com.coloros.safecenter/.permission.startup.StartupAppListActivity";
            case "vivo":
                return "com.vivo.permissionmanager/.activity.BgStartUpManagerActivity";
            default:
                return null;
        }
    }

    private static DPObject guide(String code, String name, String nativeUrl) {
        return new DPObject("SettingGuide").edit()
                .putString("settingCode", code)
                .putString("name", name)
                .putString("nativeUrl", nativeUrl)
                .putString("h5url", "")
                .generate();
    }
}
