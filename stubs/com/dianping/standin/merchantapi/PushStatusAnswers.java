package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers for which modules a device (its push token) gets pushes from
 * (getpushstatusnew/setpushstatusnew) and plays a voice alert for (getsoundstatusnew/
 * setsoundstatusnew, and the switch of all voice alerts: getallsoundstatus/setallsoundstatus).
 * The server knows the modules of each kind; a set stores the modules switched off for the token
 * (the posted "moduletypes", "-1" for none), a get lists every module with its switch (all on
 * before any set). A request without a push token, or naming a module the kind lacks, is refused.
 * {@link #off} gives a token's switched-off modules of a kind.
 */
public class PushStatusAnswers {

    /** The modules whose messages are pushed, by type: {type, name}. */
    static final Object[][] PUSH_MODULES = {{5, "订单消息"}, {6, "评价消息"}};
    /** The modules that play a voice alert, by type: {type, name}. */
    static final Object[][] SOUND_MODULES = {{1, "外卖订单"}, {2, "闪惠收银"}};

    private final Map<String, Set<Integer>> off = new ConcurrentHashMap<>();
    private final Map<String, Boolean> allSounds = new ConcurrentHashMap<>();

    public static PushStatusAnswers register(MerchantApiServer server) {
        PushStatusAnswers answers = new PushStatusAnswers();
        answers.register(server, "push", PUSH_MODULES, "PushStatusList", "/merchant/common/getpushstatusnew.mp",
                "/merchant/common/setpushstatusnew.mp");
        answers.register(server, "sound", SOUND_MODULES, "SoundStatusList", "/merchant/common/getsoundstatusnew.mp",
                "/merchant/common/setsoundstatusnew.mp");
        server.route("/merchant/common/getallsoundstatus.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Boolean on = answers.allSounds.get(token(call));
                return new DPObject("AllSoundStatus").edit().putBoolean("status", on == null || on).generate();
            }
        });
        server.route("/merchant/common/setallsoundstatus.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String token = token(call);
                String isOpen = call.param("isopen");
                if (!"true".equals(isOpen) && !"false".equals(isOpen)) {
                    throw new MerchantApiServer.ApiError(400, "设置失败", "开关状态无效");
                }
                answers.allSounds.put(token, Boolean.parseBoolean(isOpen));
                return new DPObject("SoundSwitchResult").edit().putInt("errorCode", 0).generate();
            }
        });
        return answers;
    }

    /** The modules of the kind ("push" or "sound") switched off for the token; a live set. */
    public Set<Integer> off(String kind, String token) {
        Set<Integer> set = off.get(kind + ":" + token);
        if (set == null) {
            off.putIfAbsent(kind + ":" + token, ConcurrentHashMap.<Integer>newKeySet());
            set = off.get(kind + ":" + token);
        }
        return set;
    }

    private void register(MerchantApiServer server, final String kind, final Object[][] modules, final String listName,
                          String getPath, String setPath) {
        server.route(getPath, new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Set<Integer> offModules = off(kind, token(call));
                DPObject[] list = new DPObject[modules.length];
                for (int i = 0; i < modules.length; i++) {
                    list[i] = new DPObject("PushStatus").edit()
                            .putInt("ModuleType", (Integer) modules[i][0])
                            .putString("ModuleName", (String) modules[i][1])
                            .putBoolean("ModuleStatus", !offModules.contains(modules[i][0]))
                            .generate();
                }
                return new DPObject(listName).edit().putArray("List", list).generate();
            }
        });
        server.route(setPath, new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String token = token(call);
                String types = call.param("moduletypes");
                Set<Integer> named = ConcurrentHashMap.newKeySet();
                if (types == null || types.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "设置失败", "缺少模块");
                }
                if (!"-1".equals(types)) {
                    for (String type : types.split(",")) {
                        named.add(module(modules, type.trim()));
                    }
                }
                Set<Integer> offModules = off(kind, token);
                offModules.retainAll(named);
                offModules.addAll(named);
                return new DPObject("SimpleMsg").edit()
                        .putString("Title", "设置成功")
                        .putString("Content", "已关闭" + named.size() + "个模块")
                        .putInt("StatusCode", 200)
                        .generate();
            }
        });
    }

    private static int module(Object[][] modules, String type) throws MerchantApiServer.ApiError {
        for (Object[] m : modules) {
            if (String.valueOf(m[0]).equals(type)) {
                return (Integer) m[0];
            }
        }
        throw new MerchantApiServer.ApiError(400, "设置失败", "没有这个模块: " + type);
    }

    private static String token(MerchantApiServer.Call call) throws MerchantApiServer.ApiError {
        String token = call.param("pushtoken");
        if (token == null || token.isEmpty()) {
            throw new MerchantApiServer.ApiError(400, "请求失败", "缺少推送token");
        }
        return token;
    }
}
