package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers for confirming a deal that sales drafted for the merchant:
 * a drafted deal is confirmed by its id and the process it is in (/merchant/app/customerconfirm.bin),
 * or a deal drafted in the app is submitted whole (/merchant/app/submit.bin); either answers the page
 * to go on to, the group-buy work area's deal tab. A request with no session, for another account's
 * or an unknown draft, one already confirmed, or an empty submission is refused. The work area's red
 * dots (/tuangou/app/gettuanreddotinfo.mp) count the account's drafts still waiting (flag 1). It gives
 * the drafts by deal id, for a test to seed.
 */
public class DealConfirmAnswers {

    static final String NEXT = "dpmer://tuancheck";

    /** A deal drafted for an account, waiting for its confirmation. */
    public static class Draft {
        public final int dealGroupId;
        public final int processId;
        public final int shopAccountId;
        public boolean confirmed;

        public Draft(int dealGroupId, int processId, int shopAccountId) {
            this.dealGroupId = dealGroupId;
            this.processId = processId;
            this.shopAccountId = shopAccountId;
        }
    }

    public static Map<Integer, Draft> register(MerchantApiServer server) {
        final Map<Integer, Draft> drafts = new ConcurrentHashMap<>();
        server.route("/merchant/app/customerconfirm.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                Draft d = drafts.get(SessionAnswers.number(call.param("dealGroupId")));
                if (d == null || d.shopAccountId != account.shopAccountId
                        || d.processId != SessionAnswers.number(call.param("processId"))) {
                    throw new MerchantApiServer.ApiError(400, "提交失败", "团单不存在");
                }
                if (d.confirmed) {
                    throw new MerchantApiServer.ApiError(400, "提交失败", "该团单已确认");
                }
                d.confirmed = true;
                return new DPObject("SubmitResult").edit().putString("data", NEXT).generate();
            }
        });
        server.route("/merchant/app/submit.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                SessionAnswers.signedIn(call, state);
                String data = call.param("data");
                if (data == null || data.trim().isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "提交失败", "团单内容为空");
                }
                return new DPObject("SubmitResult").edit().putString("data", NEXT).generate();
            }
        });
        server.route("/tuangou/app/gettuanreddotinfo.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                int waiting = 0;
                for (Draft d : drafts.values()) {
                    if (d.shopAccountId == account.shopAccountId && !d.confirmed) {
                        waiting++;
                    }
                }
                DPObject dot = new DPObject("TuanRedDot").edit().putInt("Flag", 1).putInt("Count", waiting).generate();
                return new DPObject("TuanRedDotInfo").edit().putArray("List", new DPObject[]{dot}).generate();
            }
        });
        return drafts;
    }
}
