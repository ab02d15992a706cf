package com.sankuai.titans;

import com.sankuai.meituan.android.knb.util.Reporter;

import java.util.HashMap;

/**
 * The container's reports of an offline bundle's update stages: the stage (3 asked the server,
 * 4 the server's answer, 5 download started, 6 downloaded, 7 registered), its scope and the
 * stage's code (0 for success).
 */
public class TitansReporter {
    private static final TitansReporter INSTANCE = new TitansReporter();

    public static TitansReporter getInstance() {
        return INSTANCE;
    }

    public void reportOfflineStage(int stage, String scope, int code) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("stage", stage);
        data.put("scope", scope);
        data.put("code", code);
        Reporter.report("titansx-offline-stage", data);
    }
}
