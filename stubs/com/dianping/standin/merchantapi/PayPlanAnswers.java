package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers for a shop's pay plans (billapp): a plan's detail
 * (/billapp/payplandetail.mp: amount, payee, bank, pay date and status, settled range and
 * income) and its payment progress (/billapp/payplanlog.mp: each step as "title|time" and the
 * step reached). A plan is asked for by its id and account; an unknown plan or another account's
 * is refused. Register it with {@code PayPlanAnswers.register(server)}, which gives the plans by id
 * for a test to add to.
 */
public class PayPlanAnswers {

    /** A pay plan of an account: what is paid, to whom, and the steps of its payment. */
    public static class PayPlan {
        public final String accountId;
        public final String amount;
        public final String payee;
        public final String bankAccountNo;
        public final String bankName;
        public final String payDate;
        public final String[] steps;
        /** The step reached, from 1; 0 none yet. */
        public int stepReached;

        public PayPlan(String accountId, String amount, String payee, String bankAccountNo, String bankName,
                       String payDate, String... steps) {
            this.accountId = accountId;
            this.amount = amount;
            this.payee = payee;
            this.bankAccountNo = bankAccountNo;
            this.bankName = bankName;
            this.payDate = payDate;
            this.steps = steps;
        }
    }

    public static Map<Integer, PayPlan> register(MerchantApiServer server) {
        final Map<Integer, PayPlan> plans = new ConcurrentHashMap<>();
        server.route("/billapp/payplandetail.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                PayPlan plan = plan(plans, call);
                if (plan.accountId != null && !plan.accountId.equals(call.param("accountid"))) {
                    throw new MerchantApiServer.ApiError(400, "查询失败", "账单不存在");
                }
                String status = plan.stepReached > 0 ? plan.steps[plan.stepReached - 1].split("\\|")[0] : "";
                return new DPObject("PayPlanDetail").edit()
                        .putString("PayPlanAmountStr", plan.amount)
                        .putString("PayStatus", status)
                        .putString("BankAccountName", plan.payee)
                        .putString("BankAccountNo", plan.bankAccountNo)
                        .putString("BankName", plan.bankName)
                        .putString("PayDateStr", plan.payDate)
                        .putString("IncomeAmountStr", plan.amount)
                        .generate();
            }
        });
        server.route("/billapp/payplanlog.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                PayPlan plan = plan(plans, call);
                return new DPObject("PayPlanLog").edit()
                        .putStringArray("PayPlanLog", plan.steps)
                        .putInt("PayPlanStatus", plan.stepReached)
                        .generate();
            }
        });
        return plans;
    }

    private static PayPlan plan(Map<Integer, PayPlan> plans, MerchantApiServer.Call call) throws MerchantApiServer.ApiError {
        PayPlan plan = null;
        try {
            plan = plans.get(Integer.parseInt(call.param("payplanid")));
        } catch (RuntimeException e) {
            // not a plan id
        }
        if (plan == null) {
            throw new MerchantApiServer.ApiError(400, "查询失败", "账单不存在");
        }
        return plan;
    }
}
