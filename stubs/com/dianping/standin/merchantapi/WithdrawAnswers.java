package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answers for a shop's withdrawal (billapp): a verify code texted to
 * the signed-in account's phone (/billapp/sendwithdrawverifycode.mp), and the withdrawal that the
 * code confirms (/billapp/verifyandwithdraw.mp), kept in the order it came. A request with no
 * session, a wrong code or an amount that is not a positive number is refused. Register it with
 * {@code WithdrawAnswers.register(server)}, which gives the withdrawals made (their parameters).
 */
public class WithdrawAnswers {

    public static List<Map<String, String>> register(MerchantApiServer server) {
        final List<Map<String, String>> withdrawals = new CopyOnWriteArrayList<>();
        server.route("/billapp/sendwithdrawverifycode.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = signedIn(call, state);
                state.sendSmsCode(account.phoneNo);
                return new DPObject("SimpleMsg").edit().putInt("Code", 200).putString("Msg", "验证码已发送").generate();
            }
        });
        server.route("/billapp/verifyandwithdraw.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = signedIn(call, state);
                String sent = state.smsCode(account.phoneNo);
                if (sent == null || !sent.equals(call.param("verifycode"))) {
                    throw new MerchantApiServer.ApiError(400, "提现失败", "验证码错误");
                }
                double amount;
                try {
                    amount = Double.parseDouble(call.param("amount"));
                } catch (RuntimeException e) {
                    amount = 0;
                }
                if (!(amount > 0)) {
                    throw new MerchantApiServer.ApiError(400, "提现失败", "提现金额有误");
                }
                withdrawals.add(new ConcurrentHashMap<>(call.params));
                return new DPObject("WithdrawResult").edit()
                        .putInt("Code", 200)
                        .putString("Msg", "提现申请已提交")
                        .putString("DetailReason", "预计1-3个工作日到账")
                        .generate();
            }
        });
        return withdrawals;
    }

    private static MerchantApiState.Account signedIn(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
        MerchantApiState.Account account = state.session(call.header("pragma-token"));
        if (account == null) {
            throw new MerchantApiServer.ApiError(401, "提现失败", "登录已失效，请重新登录");
        }
        return account;
    }
}
