package com.dianping.standin.merchantapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the pay SDK's wallet servers (/api/wallet/...), answered as the SDK reads them
 * (PayAnswers.SdkRoute: "data", or "error" with its code, message and level), for the account of
 * the request's token: the home (its balance, cards and password), the balance (with the address of
 * the withdraw web page on the host asked, which the stand-in does not serve) and its history,
 * the bound cards and their unbinding by the pay password, binding a card by the code texted to the
 * account's phone, password-free pay, and recharging, whose order is handed to the cashier
 * (billing: it stays unpaid until a test's {@link PayAnswers.Pay#setPaid}).
 */
public final class WalletAnswers {

    /** The quotas password-free pay offers, in yuan. */
    static final int[] QUOTAS = {200, 500, 800, 1000};

    /** A card bound to the wallet. */
    public static class Card {
        public final int id;
        public final String number;
        public final boolean credit;

        public Card(int id, String number, boolean credit) {
            this.id = id;
            this.number = number;
            this.credit = credit;
        }
    }

    /** The wallets: bound cards and password-free pay's quota, by account. */
    public static class Wallet {
        final PayAnswers.Pay pay;
        public final Map<Integer, List<Card>> cards = new ConcurrentHashMap<>();
        public final Map<Integer, Integer> noPassQuota = new ConcurrentHashMap<>();
        /** When each recharge order was made, by its trade number. */
        final Map<String, String> chargedAt = new ConcurrentHashMap<>();
        /** The withdrawals by account: each its sum and when it was asked. */
        final Map<Integer, List<String[]>> withdrawals = new ConcurrentHashMap<>();
        /** The card number each account is binding, until its texted code is checked. */
        final Map<Integer, String> binding = new ConcurrentHashMap<>();
        private int nextId = 1;

        Wallet(PayAnswers.Pay pay) {
            this.pay = pay;
        }

        public synchronized Card bind(int shopAccountId, String number, boolean credit) {
            Card card = new Card(nextId++, number, credit);
            cards.computeIfAbsent(shopAccountId, k -> new CopyOnWriteArrayList<>()).add(card);
            return card;
        }

        List<Card> cards(int shopAccountId) {
            List<Card> list = cards.get(shopAccountId);
            return list == null ? new ArrayList<Card>() : list;
        }
    }

    private WalletAnswers() {
    }

    static Wallet register(MerchantApiServer server) {
        final Wallet wallet = new Wallet(server.<PayAnswers.Pay>answers(PayAnswers.class));
        server.route("/api/wallet/walletmain", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                boolean hasPassword = wallet.pay.payPassword(account.shopAccountId) != null;
                return "{\"userInfo\":{\"nickName\":" + quote(name(account)) + ",\"mobile\":" + quote(phone(account))
                        + ",\"ifHasPassword\":" + hasPassword + ",\"ifBindMobile\":" + !phone(account).isEmpty() + "},"
                        + "\"assetInfo\":{\"balance\":" + money(wallet.pay.balance(account.shopAccountId))
                        + ",\"bankcardNum\":" + wallet.cards(account.shopAccountId).size() + "},"
                        + "\"settingInfo\":{\"settingTitle\":\"支付设置\",\"settingDesc\":"
                        + quote(hasPassword ? "" : "未设置支付密码") + ",\"isSettingRed\":" + !hasPassword + "}}";
            }
        });
        server.route("/api/wallet/balanceinfo", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                return "{\"balance\":" + money(wallet.pay.balance(account.shopAccountId)) + ",\"isChargeButtonShown\":true"
                        + ",\"pageTitle\":\"余额\",\"mobile\":" + quote(phone(account))
                        + ",\"balanceUrl\":" + quote("http://" + call.host + "/wallet/withdraw")
                        + ",\"ifBindMobile\":" + !phone(account).isEmpty()
                        + ",\"ifHasPassword\":" + (wallet.pay.payPassword(account.shopAccountId) != null) + "}";
            }
        });
        server.route("/api/wallet/creditlist", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                // The history is the account's paid recharges.
                List<String[]> all = new ArrayList<>();
                for (PayAnswers.Order order : recharges(wallet, account)) {
                    all.add(new String[]{order.title, "+" + money(order.amount), money(wallet.pay.balance(account.shopAccountId)),
                            String.valueOf(wallet.chargedAt.get(order.orderId))});
                }
                int offset = parseInt(call.param("offset"));
                int end = Math.min(all.size(), offset + 20);
                StringBuilder list = new StringBuilder();
                for (int i = offset; i < end; i++) {
                    String[] c = all.get(i);
                    list.append(list.length() == 0 ? "" : ",").append("{\"business\":").append(quote(c[0]))
                            .append(",\"creditInOut\":").append(quote(c[1])).append(",\"time\":").append(quote(c[3])).append(",\"balance\":").append(quote(c[2]))
                            .append(",\"objId\":").append(i + 1).append(",\"withdrawNav\":1}");
                }
                return "{\"credit_list\":[" + list + "],\"page_info\":{\"offset\":" + end + ",\"total\":" + all.size()
                        + ",\"has_more\":" + (end < all.size() ? 1 : 0) + "}}";
            }
        });
        server.route("/api/wallet/bankcard", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                StringBuilder credit = new StringBuilder();
                StringBuilder debit = new StringBuilder();
                for (Card card : wallet.cards(account.shopAccountId)) {
                    StringBuilder to = card.credit ? credit : debit;
                    to.append(to.length() == 0 ? "" : ",").append("{\"id\":").append(card.id)
                            .append(",\"bankName\":\"银行卡\",\"cardType\":").append(quote(card.credit ? "信用卡" : "储蓄卡"))
                            .append(",\"tailNo\":").append(quote(card.number.substring(Math.max(0, card.number.length() - 4)))).append('}');
                }
                return "{\"credit\":[" + credit + "],\"debit\":[" + debit + "]}";
            }
        });
        server.route("/api/wallet/unbindcard", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws PayAnswers.SdkError {
                checkPassword(wallet, account, call.param("paypass"));
                for (Card card : wallet.cards(account.shopAccountId)) {
                    if (String.valueOf(card.id).equals(call.param("bankcardId"))) {
                        wallet.cards(account.shopAccountId).remove(card);
                        return "{\"message\":\"解绑成功\"}";
                    }
                }
                throw new PayAnswers.SdkError(119001, "银行卡不存在", 2);
            }
        });
        // The form that asks the card's number, then the one that asks the phone and the texted code.
        server.route("/api/wallet/addbankcard", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                return "{\"pageTitle\":\"添加银行卡\",\"buttonText\":\"下一步\",\"registProcess\":1,"
                        + "\"factors\":[[{\"factorType\":1,\"factorKey\":\"bankcardNo\"}]]}";
            }
        });
        server.route("/api/wallet/startbindcard", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws PayAnswers.SdkError {
                String number = call.param("bankcardNo") == null ? "" : call.param("bankcardNo").replace(" ", "");
                if (number.length() < 12 || !number.matches("\\d+")) {
                    throw new PayAnswers.SdkError(119002, "请输入正确的银行卡号", 0);
                }
                wallet.binding.put(account.shopAccountId, number);
                return "{\"pageTitle\":\"验证银行卡信息\",\"buttonText\":\"下一步\",\"registProcess\":1,"
                        + "\"factors\":[[{\"factorType\":1,\"factorKey\":\"userPhone\",\"defaultValue\":" + quote(phone(account))
                        + "}],[{\"factorType\":3,\"factorKey\":\"smsCode\"}]]}";
            }
        });
        server.route("/api/wallet/bindcardsmscode", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                state.sendSmsCode(account.phoneNo);
                return "{\"message\":\"验证码已发送\"}";
            }
        });
        server.route("/api/wallet/verify-factor-and-sms", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws PayAnswers.SdkError {
                String number = call.param("bankcardNo") != null ? call.param("bankcardNo") : wallet.binding.get(account.shopAccountId);
                String code = call.param("smsCode");
                if (number == null) {
                    throw new PayAnswers.SdkError(119003, "请重新添加银行卡", 2);
                }
                if (code == null || !code.equals(state.smsCode(account.phoneNo))) {
                    throw new PayAnswers.SdkError(118001, "验证码错误，请重新输入", 0);
                }
                wallet.binding.remove(account.shopAccountId);
                wallet.bind(account.shopAccountId, number.replace(" ", ""), false);
                return "{\"ifPasswordSet\":" + (wallet.pay.payPassword(account.shopAccountId) != null)
                        + ",\"pageMessage\":\"绑定成功\"}";
            }
        });
        server.route("/api/wallet/paypass", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                Integer quota = wallet.noPassQuota.get(account.shopAccountId);
                return "{\"noPassPay\":{\"ifShow\":" + (wallet.pay.payPassword(account.shopAccountId) != null)
                        + ",\"tip\":" + quote(quota == null || quota == 0 ? "未开通" : quota + "元/笔") + "},"
                        + "\"wxNoPassPay\":{\"ifShow\":false,\"tip\":\"\"}}";
            }
        });
        server.route("/api/wallet/set-nopass-verify", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws PayAnswers.SdkError {
                checkPassword(wallet, account, call.param("paypass"));
                Integer quota = wallet.noPassQuota.get(account.shopAccountId);
                boolean on = quota != null && quota > 0;
                return "{\"noPassOn\":" + on + ",\"defaultQuota\":" + (on ? quota : QUOTAS[0]) + ",\"quotas\":[200,500,800,1000],"
                        + "\"noPassOnInfo\":{\"tipHead\":\"单笔不超过\",\"tipTail\":\"元时无需输入密码\"},"
                        + "\"noPassOffInfo\":\"开通后小额支付无需输入密码\"}";
            }
        });
        server.route("/api/wallet/setnopasspay", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws PayAnswers.SdkError {
                int operate = parseInt(call.param("operateType"));
                int quota = parseInt(call.param("quota"));
                if (operate == 3) {
                    wallet.noPassQuota.remove(account.shopAccountId);
                } else if ((operate == 1 || operate == 2) && contains(QUOTAS, quota)) {
                    wallet.noPassQuota.put(account.shopAccountId, quota);
                } else {
                    throw new PayAnswers.SdkError(119004, "额度不可用", 0);
                }
                return "{\"message\":\"设置成功\"}";
            }
        });
        server.route("/api/wallet/precharge", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                return "{\"inputTip\":\"请输入充值金额\",\"chargeTip\":" + quote("当前余额" + money(wallet.pay.balance(account.shopAccountId)) + "元") + "}";
            }
        });
        // A recharge is an order the cashier pays; what it is paid with is billing.
        server.route("/api/wallet/charge", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws PayAnswers.SdkError {
                double amount;
                try {
                    amount = Double.parseDouble(call.param("chargeAmount"));
                } catch (NumberFormatException | NullPointerException e) {
                    amount = 0;
                }
                if (amount <= 0) {
                    throw new PayAnswers.SdkError(119005, "充值金额须大于0", 0);
                }
                String tradeNo = "CH" + account.shopAccountId + "-" + System.nanoTime();
                PayAnswers.Order order = wallet.pay.addOrder(new PayAnswers.Order(tradeNo, 0, account.shopAccountId, amount));
                order.title = "余额充值";
                wallet.chargedAt.put(tradeNo, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new java.util.Date()));
                order.payToken = Long.toHexString(Double.doubleToLongBits(Math.random()));
                return "{\"orderId\":" + quote(tradeNo) + ",\"outNo\":" + quote(tradeNo) + ",\"tradeNo\":" + quote(tradeNo)
                        + ",\"payToken\":" + quote(order.payToken) + "}";
            }
        });
        server.route("/api/wallet/chargeresult", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws PayAnswers.SdkError {
                PayAnswers.Order order = call.param("tradeNo") == null ? null : wallet.pay.orders.get(call.param("tradeNo"));
                if (order == null || order.shopAccountId != account.shopAccountId) {
                    throw new PayAnswers.SdkError(119006, "订单不存在", 2);
                }
                return "{\"chargeStatus\":" + order.paid + ",\"title\":" + quote(order.paid ? "充值成功" : "充值未完成")
                        + ",\"failDesc\":" + quote(order.paid ? "" : "订单尚未支付")
                        + ",\"valueItemList\":[{\"desc\":\"充值金额\",\"value\":" + money(order.amount) + "}]}";
            }
        });
        server.route("/api/wallet/creditdetail", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws PayAnswers.SdkError {
                List<PayAnswers.Order> all = recharges(wallet, account);
                int id = parseInt(call.param("objId"));
                if (id < 1 || id > all.size()) {
                    throw new PayAnswers.SdkError(119010, "交易记录不存在", 2);
                }
                PayAnswers.Order order = all.get(id - 1);
                return "{\"title\":\"充值详情\",\"creditDetail\":[{\"key\":\"金额\",\"value\":" + quote("+" + money(order.amount))
                        + ",\"rank\":1},{\"key\":\"时间\",\"value\":" + quote(String.valueOf(wallet.chargedAt.get(order.orderId)))
                        + "},{\"key\":\"订单号\",\"value\":" + quote(order.orderId) + "}]}";
            }
        });
        // Withdrawing takes the sum off the balance at once; it is paid to the account's first bound card.
        server.route("/api/wallet/prewithdraw", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                boolean carded = !wallet.cards(account.shopAccountId).isEmpty();
                double balance = wallet.pay.balance(account.shopAccountId);
                return "{\"enabledAmount\":" + money(carded ? balance : 0) + ",\"disableAmount\":" + money(carded ? 0 : balance)
                        + ",\"disableTip\":" + quote(carded ? "" : "请先绑定银行卡") + ",\"inputTip\":\"请输入提现金额\",\"withdrawTip\":\"1-3个工作日到账\"}";
            }
        });
        server.route("/api/wallet/withdraw", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws PayAnswers.SdkError {
                double amount;
                try {
                    amount = Double.parseDouble(call.param("withdrawAmount"));
                } catch (NumberFormatException | NullPointerException e) {
                    amount = 0;
                }
                double balance = wallet.pay.balance(account.shopAccountId);
                if (wallet.cards(account.shopAccountId).isEmpty()) {
                    throw new PayAnswers.SdkError(119007, "请先绑定银行卡", 2);
                }
                if (amount <= 0 || amount > balance) {
                    throw new PayAnswers.SdkError(119008, "提现金额超过可提现余额", 0);
                }
                wallet.pay.setBalance(account.shopAccountId, balance - amount);
                List<String[]> list = wallet.withdrawals.computeIfAbsent(account.shopAccountId, k -> new CopyOnWriteArrayList<>());
                list.add(new String[]{money(amount), new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new java.util.Date())});
                return "{\"withdrawId\":" + list.size() + "}";
            }
        });
        server.route("/api/wallet/withdrawlist", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                List<String[]> all = wallet.withdrawals.get(account.shopAccountId);
                all = all == null ? new ArrayList<String[]>() : all;
                int offset = parseInt(call.param("offset"));
                int end = Math.min(all.size(), offset + 20);
                StringBuilder list = new StringBuilder();
                for (int i = offset; i < end; i++) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"withdrawId\":").append(i + 1)
                            .append(",\"title\":\"提现\",\"amount\":").append(quote("-" + all.get(i)[0]))
                            .append(",\"time\":").append(quote(all.get(i)[1])).append(",\"status\":\"处理中\"}");
                }
                return "{\"withdraw_list\":[" + list + "],\"page_info\":{\"offset\":" + end + ",\"total\":" + all.size()
                        + ",\"has_more\":" + (end < all.size() ? 1 : 0) + "}}";
            }
        });
        server.route("/api/wallet/withdrawdetail", new PayAnswers.SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws PayAnswers.SdkError {
                List<String[]> all = wallet.withdrawals.get(account.shopAccountId);
                int id = parseInt(call.param("objId"));
                if (all == null || id < 1 || id > all.size()) {
                    throw new PayAnswers.SdkError(119009, "提现记录不存在", 2);
                }
                String[] w = all.get(id - 1);
                return "{\"withdrawInfo\":{\"title\":\"提现金额\",\"value\":" + quote(w[0]) + ",\"currentNode\":0,"
                        + "\"nodeInfo\":[{\"nodeText\":\"提现申请\",\"nodeTime\":" + quote(w[1]) + ",\"nodeStatus\":\"已提交\"},"
                        + "{\"nodeText\":\"银行处理\",\"nodeStatus\":\"处理中\"}]}}";
            }
        });
        IdCardAnswers.register(server, wallet);
        return wallet;
    }

    /** The account's paid recharges, oldest first. */
    private static List<PayAnswers.Order> recharges(Wallet wallet, MerchantApiState.Account account) {
        List<PayAnswers.Order> list = new ArrayList<>();
        for (PayAnswers.Order order : wallet.pay.orders.values()) {
            if (order.shopAccountId == account.shopAccountId && order.paid && wallet.chargedAt.containsKey(order.orderId)) {
                list.add(order);
            }
        }
        list.sort((a, b) -> Long.compare(parseLong(a.orderId), parseLong(b.orderId)));
        return list;
    }

    private static long parseLong(String tradeNo) {
        return Long.parseLong(tradeNo.substring(tradeNo.lastIndexOf('-') + 1));
    }

    private static void checkPassword(Wallet wallet, MerchantApiState.Account account, String password) throws PayAnswers.SdkError {
        String kept = wallet.pay.payPassword(account.shopAccountId);
        if (kept == null) {
            throw new PayAnswers.SdkError(118004, "您还未设置支付密码", 2);
        }
        if (!kept.equals(password)) {
            throw new PayAnswers.SdkError(118012, "支付密码错误，请重试", 0);
        }
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    private static int parseInt(String text) {
        try {
            return text == null ? 0 : (int) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String name(MerchantApiState.Account account) {
        return account.name != null ? account.name : account.accountName;
    }

    private static String phone(MerchantApiState.Account account) {
        return account.phoneNo == null ? "" : account.phoneNo;
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
