package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

/**
 * The merchant API stand-in's answer to the dialling codes a phone number may carry
 * (/mapi/getintermobile.mp): each region the sign-in service takes numbers from, with its code.
 */
class InterCodeAnswers {

    /** {code, region}. */
    private static final String[][] REGIONS = {
            {"+86", "中国"}, {"+852", "香港"}, {"+853", "澳门"}, {"+886", "台湾"}, {"+65", "新加坡"},
    };

    static void register(MerchantApiServer server) {
        server.route("/mapi/getintermobile.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                DPObject[] rules = new DPObject[REGIONS.length];
                for (int i = 0; i < REGIONS.length; i++) {
                    rules[i] = new DPObject("InterCodeRule").edit()
                            .putString("InterCode", REGIONS[i][0])
                            .putString("Region", REGIONS[i][1])
                            .generate();
                }
                return new DPObject("InterCodeRuleList").edit().putArray("RuleList", rules).generate();
            }
        });
    }
}
