/*
 * Both kinds share one map keyed by kind and push token (for example "audio:abc"), so a sound
 * window never overwrites the message window of the same device. A set checks the status (exactly
 * "true" or "false") and both times ("0000" to "2359": "2400" and "1260" fail) before storing
 * anything, so a refused set keeps the earlier window.
 */
package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers for the push settings of a device (its push token): the
 * do-not-disturb window of messages (getpushconfignew/setpushconfignew) and of sounds
 * (getpushsoundconfig/setpushsoundconfig). A set stores the window for the token; a get gives back
 * what was stored (off, with no window, before any set). Register it with
 * {@code PushSettingAnswers.register(server)}.
 */
public class PushSettingAnswers {

    /** The stored window of one token and kind: status, start and end (HHmm). */
    private static final class Window {
        final boolean status;
        final String startTime;
        final String endTime;

        Window(boolean status, String startTime, String endTime) {
            this.status = status;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    public static void register(MerchantApiServer server) {
        Map<String, Window> windows = new ConcurrentHashMap<>();
        register(server, "message", "/merchant/common/getpushconfignew.mp", "/merchant/common/setpushconfignew.mp", windows);
        register(server, "audio", "/merchant/common/getpushsoundconfig.mp", "/merchant/common/setpushsoundconfig.mp", windows);
    }

    private static void register(MerchantApiServer server, final String kind, String getPath, String setPath,
                                 final Map<String, Window> windows) {
        server.route(getPath, new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Window w = windows.get(kind + ":" + token(call));
                return new DPObject("PushCongfig").edit()
                        .putBoolean("Status", w != null && w.status)
                        .putString("StartTime", w == null ? "" : w.startTime)
                        .putString("EndTime", w == null ? "" : w.endTime)
                        .generate();
            }
        });
        server.route(setPath, new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String token = token(call);
                String status = call.param("status");
                if (!"true".equals(status) && !"false".equals(status)) {
                    throw new MerchantApiServer.ApiError(400, "设置失败", "免打扰状态无效");
                }
                String start = call.param("startTime");
                String end = call.param("endTime");
                if (!isTime(start) || !isTime(end)) {
                    throw new MerchantApiServer.ApiError(400, "设置失败", "时间格式错误");
                }
                windows.put(kind + ":" + token, new Window(Boolean.parseBoolean(status), start, end));
                return new DPObject("SimpleMsg").edit()
                        .putString("Title", "设置成功")
                        .putString("Content", "免打扰时段 " + start + "-" + end + ("true".equals(status) ? " 已开启" : " 已关闭"))
                        .putInt("StatusCode", 200)
                        .generate();
            }
        });
    }

    private static String token(MerchantApiServer.Call call) throws MerchantApiServer.ApiError {
        String token = call.param("pushtoken");
        if (token == null || token.isEmpty()) {
            throw new MerchantApiServer.ApiError(400, "请求失败", "缺少推送token");
        }
        return token;
    }

    /** A time of day as HHmm. */
    private static boolean isTime(String s) {
        if (s == null || !s.matches("\\d{4}")) {
            return false;
        }
        int hour = Integer.parseInt(s.substring(0, 2));
        int minute = Integer.parseInt(s.substring(2));
        return hour < 24 && minute < 60;
    }
}
