package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers for the small-order cashier (the pay servers, which cannot
 * be had): the order's cashier with the account's balance and the pay tools
 * (/getbizpaycashier.bizpay), paying it (/payorderlite.bizpay) and the code texted to the
 * account's phone that a payment out of the balance needs (/paymobileverify.pay).
 * <p>
 * The balance pays at once, once the texted code is given. What the balance leaves is handed to
 * the tool chosen (Alipay, WeChat Pay, QQ, a bank card): that is billing, so the order stays unpaid until a
 * test's own call ({@link Pay#setPaid}) says the tool's payment came in. A request with no
 * session, for an order that is not there, or already paid, is refused. Register it with
 * {@code PayAnswers.register(server)}, which gives the orders and balances ({@link Pay}).
 */
public class PayAnswers {

    /** A pay tool the cashier offers: its id, name, note, and the Flag of its payment result. */
    static final String[][] TOOLS = {
            {"1", "支付宝", "推荐已安装支付宝的用户使用", "1", "1"},
            {"7", "微信支付", "推荐已安装微信的用户使用", "7", "1"},
            {"10", "QQ钱包", "推荐已安装手机QQ的用户使用", "10", "0"},
            {"5", "银行卡支付", "储蓄卡、信用卡均可使用", "5", "1"},
    };

    /** An order waiting to be paid. */
    public static class Order {
        public final String orderId;
        public final int productCode;
        public final int shopAccountId;
        public String title = "";
        public String productInfo = "";
        public int count = 1;
        public double amount;
        public double discountAmount;
        /** When it can no longer be paid (ms since the epoch); 0: no limit. */
        public long deadline;
        public boolean needConfirm;
        public String confirmContent = "";
        public volatile boolean paid;
        /** The tool its payment was handed to, and the balance that goes with it, until it comes in. */
        public volatile String pendingTool;
        public volatile double pendingBalance;
        /** The pay token the pay SDK's cashier is given with the order (its trade number). */
        public String payToken = "";
        /** The pay SDK's cashier pays it only with the code texted to the account's phone. */
        public boolean smsCheck;

        public Order(String orderId, int productCode, int shopAccountId, double amount) {
            this.orderId = orderId;
            this.productCode = productCode;
            this.shopAccountId = shopAccountId;
            this.amount = amount;
        }
    }

    /** The orders by id, the accounts' balances, and the tool each account last paid with. */
    public static class Pay {
        public final Map<String, Order> orders = new ConcurrentHashMap<>();
        final Map<Integer, Double> balances = new ConcurrentHashMap<>();
        final Map<Integer, String> lastTools = new ConcurrentHashMap<>();
        /** The pay SDK's pay passwords by account, and the accounts whose texted code was just checked. */
        final Map<Integer, String> payPasswords = new ConcurrentHashMap<>();
        final Map<Integer, Boolean> smsVerified = new ConcurrentHashMap<>();
        /** The accounts whose WeChat password-free pay is on (WeChat signs it on: only a test's call does). */
        final Map<Integer, Boolean> wxNoPassOn = new ConcurrentHashMap<>();
        /** Quick pay's password-free pay, by account: taken, and its offer not to be shown again. */
        public final Map<Integer, Boolean> noPasswordPayOn = new ConcurrentHashMap<>();
        public final Map<Integer, Boolean> noPasswordOfferIgnored = new ConcurrentHashMap<>();
        /** The pay codes shown, by their query token: the account and the code's digits. */
        final Map<String, String[]> payCodes = new ConcurrentHashMap<>();
        /** The orders merchants took with a pay code, by the code's digits. */
        final Map<String, Order> codeOrders = new ConcurrentHashMap<>();

        /** A merchant takes an order with the pay code the account showed (its digits). */
        public void takeWithPayCode(String code, Order order) {
            addOrder(order);
            codeOrders.put(code, order);
        }

        /** What the payer did with the cashier's WeChat password-free offer, by order (1 cancel, 2 open, 3 retry). */
        public final Map<String, Integer> wxGuideActions = new ConcurrentHashMap<>();

        /** The pay SDK cashier's cash tickets by account: each ticket's code and value. */
        final Map<Integer, Map<Long, Float>> cashTickets = new ConcurrentHashMap<>();

        public void addCashTicket(int shopAccountId, long code, float value) {
            cashTickets.computeIfAbsent(shopAccountId, k -> new java.util.TreeMap<>()).put(code, value);
        }

        public void setWxNoPassOn(int shopAccountId, boolean on) {
            wxNoPassOn.put(shopAccountId, on);
        }

        public boolean wxNoPassOn(int shopAccountId) {
            return Boolean.TRUE.equals(wxNoPassOn.get(shopAccountId));
        }

        public void setPayPassword(int shopAccountId, String password) {
            payPasswords.put(shopAccountId, password);
        }

        public String payPassword(int shopAccountId) {
            return payPasswords.get(shopAccountId);
        }

        public Order addOrder(Order order) {
            orders.put(order.orderId, order);
            return order;
        }

        public void setBalance(int shopAccountId, double balance) {
            balances.put(shopAccountId, balance);
        }

        public double balance(int shopAccountId) {
            Double b = balances.get(shopAccountId);
            return b == null ? 0 : b;
        }

        /** The payment handed to the order's tool came in: the order is paid, with its balance part. */
        public synchronized void setPaid(String orderId) {
            Order order = orders.get(orderId);
            if (order == null || order.paid || order.pendingTool == null) {
                throw new IllegalStateException("no payment handed over for order " + orderId);
            }
            setBalance(order.shopAccountId, balance(order.shopAccountId) - order.pendingBalance);
            lastTools.put(order.shopAccountId, order.pendingTool);
            order.paid = true;
        }
    }

    public static Pay register(MerchantApiServer server) {
        final Pay pay = new Pay();
        server.route("/getbizpaycashier.bizpay", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = signedIn(call, state);
                Order order = order(call, pay, account);
                String lastTool = pay.lastTools.get(account.shopAccountId);
                DPObject[] tools = new DPObject[TOOLS.length];
                for (int i = 0; i < TOOLS.length; i++) {
                    tools[i] = new DPObject("PaymentTool").edit()
                            .putString("ID", TOOLS[i][0])
                            .putString("Name", TOOLS[i][1])
                            .putString("Desc", TOOLS[i][2])
                            .putInt("DisplayMode", Integer.parseInt(TOOLS[i][4]))
                            .putBoolean("IsLastUsed", TOOLS[i][0].equals(lastTool))
                            .putDouble("EventDiscountAmount", 0)
                            .putBoolean("IsRedirectBankList", false)
                            .putString("BankName", "")
                            .generate();
                }
                long remain = order.deadline == 0 ? 0 : (order.deadline - System.currentTimeMillis()) / 1000;
                return new DPObject("PayCashier").edit()
                        .putString("ProductTitle", order.title)
                        .putString("ProductInfo", order.productInfo)
                        .putInt("Count", order.count)
                        .putDouble("Amount", order.amount)
                        .putDouble("DiscountAmount", order.discountAmount)
                        .putBoolean("CanUseBalance", true)
                        .putDouble("UserBalance", pay.balance(account.shopAccountId))
                        .putBoolean("NeedConfirm", order.needConfirm)
                        .putString("ConfirmContent", order.confirmContent)
                        .putObject("CountDownInfo", new DPObject("CountDownInfo").edit()
                                .putBoolean("NeedCountDown", order.deadline != 0)
                                .putInt("RemainSecond", (int) Math.max(0, remain))
                                .generate())
                        .putArray("PaymentTools", tools)
                        .generate();
            }
        });
        server.route("/paymobileverify.pay", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = signedIn(call, state);
                order(call, pay, account);
                state.sendSmsCode(account.phoneNo);
                return new DPObject("SimpleMsg").edit().putString("Content", "验证码已发送至" + masked(account.phoneNo)).generate();
            }
        });
        server.route("/payorderlite.bizpay", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = signedIn(call, state);
                synchronized (pay) {
                    Order order = order(call, pay, account);
                    if (order.deadline != 0 && System.currentTimeMillis() > order.deadline) {
                        throw refused(1, "该订单已过期，不能支付了");
                    }
                    double need = Math.max(0, order.amount - order.discountAmount);
                    double balance = pay.balance(account.shopAccountId);
                    double used = "1".equals(call.param("usebalance")) ? Math.min(balance, need) : 0;
                    double rest = need - used;
                    String[] tool = null;
                    for (String[] t : TOOLS) {
                        if (t[0].equals(call.param("paymenttool"))) {
                            tool = t;
                        }
                    }
                    if (rest > 0 && tool == null) {
                        throw refused(0, "请选择支付方式");
                    }
                    if (used > 0) {
                        String code = call.param("mobileverifycode");
                        if (code == null || code.isEmpty()) {
                            state.sendSmsCode(account.phoneNo);
                            throw refused(2, "使用余额支付需验证手机，验证码已发送至" + masked(account.phoneNo));
                        }
                        if (!code.equals(state.smsCode(account.phoneNo))) {
                            throw refused(3, "验证码错误，请重新输入");
                        }
                    }
                    if (rest <= 0) {
                        pay.setBalance(account.shopAccountId, balance - used);
                        order.paid = true;
                        return new DPObject("PaymentResult").edit().putInt("ResultCode", 1).putInt("Flag", 0)
                                .putString("Content", "").generate();
                    }
                    order.pendingTool = tool[0];
                    order.pendingBalance = used;
                    return new DPObject("PaymentResult").edit().putInt("ResultCode", 1)
                            .putInt("Flag", Integer.parseInt(tool[3]))
                            .putString("Content", handOver(tool[0], order, rest))
                            .generate();
                }
            }
        });
        passwordRoutes(server, pay);
        wxNoPassRoutes(server, pay);
        cashierRoutes(server, pay);
        payCodeRoutes(server, pay);
        cardRoutes(server, pay);
        return pay;
    }

    /**
     * The pay SDK's cashier (/cashier/...), for an order given by its trade number (tradeno) and
     * pay token: the order as the cashier shows it, with the account's balance as its credit and
     * the pay types (Alipay's web page; WeChat Pay when installed_apps has WeChat's bit 2; a new
     * bank card); paying it (directpay): the balance pays once the account's pay password is given
     * (verify_pay_password asks for it, 118012 refuses a wrong one), an order that asks for the code
     * texted to the account's phone only with it (118021 texts it, 118015 refuses a wrong one), the rest is handed to the pay
     * type chosen, which is billing: unpaid until a test's {@link Pay#setPaid}; the account's cash
     * tickets, a page at a time (offset, limit); and the code texted to the account's phone.
     */
    private static void cashierRoutes(MerchantApiServer server, final Pay pay) {
        server.route("/cashier/payinfo", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                Order order = cashierOrder(call, pay, account);
                double balance = pay.balance(account.shopAccountId);
                boolean wx = (parseInt(call.param("installed_apps")) & 2) != 0;
                String need = money(Math.max(0, order.amount - order.discountAmount));
                return "{\"tradeno\":" + quote(order.orderId) + ",\"total_fee\":" + need
                        + ",\"subject\":" + quote(order.title)
                        + ",\"expire_time\":" + order.deadline / 1000 + ",\"mobile\":" + quote(masked(account.phoneNo))
                        + ",\"credit_info\":{\"credit\":" + money(balance) + ",\"display\":" + (balance > 0)
                        + ",\"checkbox_status\":0}"
                        + ",\"cash_ticket_count\":" + tickets(pay, account).size()
                        + ",\"pay_info\":[" + payType("alipaywap", "支付宝", 0, "", need, true)
                        + "," + payType("wxpay", "微信支付", wx ? 0 : 1, wx ? "" : "未安装微信", need, false)
                        + "," + payType("cardpay", "银行卡支付", 0, "", need, false) + "]}";
            }
        });
        server.route("/cashier/directpay", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                synchronized (pay) {
                    Order order = cashierOrder(call, pay, account);
                    String sms = call.param("sms_verifycode");
                    if (order.smsCheck && sms == null) {
                        state.sendSmsCode(account.phoneNo);
                        throw new SdkError(118021, "验证码已发送至" + masked(account.phoneNo), 0);
                    }
                    if (order.smsCheck && !sms.equals(state.smsCode(account.phoneNo))) {
                        throw new SdkError(118015, "验证码错误，请重新输入", 0);
                    }
                    double need = Math.max(0, order.amount - order.discountAmount);
                    String code = call.param("cashticket_code");
                    Float ticket = code == null ? null : tickets(pay, account).get(Long.parseLong(code));
                    if (code != null && ticket == null) {
                        throw new SdkError(118030, "抵用券不可用", 2);
                    }
                    if (ticket != null) {
                        need = Math.max(0.01, need - ticket);
                    }
                    double used = "use-credit".equals(call.param("pay_method"))
                            ? Math.min(pay.balance(account.shopAccountId), need) : 0;
                    double rest = need - used;
                    if (rest > 0 && ("credit".equals(call.param("pay_type")) || call.param("pay_type") == null)) {
                        throw new SdkError(118031, "余额不足，请选择支付方式", 2);
                    }
                    if (used > 0) {
                        if (call.param("pay_password") == null) {
                            return "{\"verify_pay_password\":{\"page_title\":\"请输入支付密码\"}}";
                        }
                        checkPassword(pay, account, call.param("pay_password"));
                    }
                    if (ticket != null) {
                        tickets(pay, account).remove(Long.parseLong(code));
                    }
                    if (rest <= 0) {
                        pay.setBalance(account.shopAccountId, pay.balance(account.shopAccountId) - used);
                        order.paid = true;
                        return "{\"payed_total_by_credit\":true,\"url\":\"\"}";
                    }
                    order.pendingTool = call.param("pay_type");
                    order.pendingBalance = used;
                    return "{\"pay_type\":" + quote(order.pendingTool) + ",\"url\":"
                            + quote(handOver(order.pendingTool, order, rest)) + "}";
                }
            }
        });
        server.route("/cashier/cashticketlist", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                cashierOrder(call, pay, account);
                java.util.List<Map.Entry<Long, Float>> all = new java.util.ArrayList<>(tickets(pay, account).entrySet());
                int offset = Math.min(parseInt(call.param("offset")), all.size());
                int end = Math.min(all.size(), offset + Math.max(1, parseInt(call.param("limit"))));
                StringBuilder list = new StringBuilder();
                for (Map.Entry<Long, Float> t : all.subList(offset, end)) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"code\":").append(t.getKey())
                            .append(",\"value\":").append(money(t.getValue())).append('}');
                }
                return "{\"page_title\":\"选择抵用券\",\"cash_tickets\":[" + list + "],\"page_info\":{\"offset\":" + end
                        + ",\"total\":" + all.size() + ",\"has_more\":" + (end < all.size() ? 1 : 0) + "}}";
            }
        });
        server.route("/cashier/querywxnpopen", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                ownOrder(call, pay, account);
                boolean on = pay.wxNoPassOn(account.shopAccountId);
                return "{\"result\":" + on + ",\"message\":" + quote(on ? "微信免密支付已开通" : "微信免密支付未开通") + "}";
            }
        });
        server.route("/cashier/limitguidewxnpopen", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                Order order = ownOrder(call, pay, account);
                int type = parseInt(call.param("type"));
                if (type < 1 || type > 3) {
                    throw new SdkError(118032, "参数错误", 0);
                }
                pay.wxGuideActions.put(order.orderId, type);
                return "true";
            }
        });
        server.route("/cashier/smscode", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                state.sendSmsCode(account.phoneNo);
                return "{\"is_ok\":true}";
            }
        });
    }

    /**
     * The barcode cashier (/paycode/...): a new pay code for the account (its digits, the query token
     * its orders are asked for by, the pay types it can be paid with, the chosen one first, and the
     * query's schedule in seconds); the order a merchant took with that code, if any (nothing yet:
     * an empty answer), handed to the code's pay type as the cashier hands it (billing: unpaid until
     * a test's {@link Pay#setPaid}); and the pay code settings (WeChat password-free pay's row).
     */
    private static void payCodeRoutes(MerchantApiServer server, final Pay pay) {
        server.route("/paycode/paycodeinfo", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                String type = "wxpay".equals(call.param("pay_type")) && (parseInt(call.param("installed_apps")) & 2) != 0
                        ? "wxpay" : "alipaywap";
                String code = String.format(Locale.ROOT, "28%08d%08d", account.shopAccountId, pay.payCodes.size() + 1);
                String queryToken = "q" + Long.toHexString(System.nanoTime());
                pay.payCodes.put(queryToken, new String[]{String.valueOf(account.shopAccountId), code, type});
                return "{\"query_token\":" + quote(queryToken) + ",\"paycode_tokens\":[" + quote(code) + "]"
                        + ",\"query_steps\":[2,3,5],\"top_title\":\"向商家出示付款码\",\"pay_info\":["
                        + "{\"pay_type\":\"alipaywap\",\"name\":\"支付宝\",\"selected\":" + type.equals("alipaywap") + "},"
                        + "{\"pay_type\":\"wxpay\",\"name\":\"微信支付\",\"selected\":" + type.equals("wxpay") + "}]}";
            }
        });
        server.route("/paycode/queryorder", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                String[] shown = call.param("query_token") == null ? null : pay.payCodes.get(call.param("query_token"));
                if (shown == null || !shown[0].equals(String.valueOf(account.shopAccountId))) {
                    throw new SdkError(117001, "付款码已失效，请刷新", 0);
                }
                synchronized (pay) {
                    Order order = pay.codeOrders.get(shown[1]);
                    if (order == null || order.paid || order.pendingTool != null) {
                        return "{}";
                    }
                    double need = Math.max(0, order.amount - order.discountAmount);
                    order.pendingTool = shown[2];
                    return "{\"pay_type\":" + quote(shown[2]) + ",\"url\":" + quote(handOver(shown[2], order, need))
                            + ",\"tradeno\":" + quote(order.orderId) + ",\"pay_token\":" + quote(order.payToken)
                            + ",\"order_detail\":{\"merchant_name\":" + quote(order.title)
                            + ",\"total_fee\":" + quote(money(need)) + "}}";
                }
            }
        });
        server.route("/paycode/setting", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                boolean on = pay.wxNoPassOn(account.shopAccountId);
                return "{\"wxNoPassPay\":{\"ifShow\":true,\"title\":\"微信免密支付\",\"tip\":"
                        + quote(on ? "已开通" : "未开通") + "}}";
            }
        });
    }

    /** The banks a new card can be of, by the first six digits of their cards (the card bin). */
    static final String[][] BANKS = {
            {"622202", "工商银行", "icbc", "debit"},
            {"622848", "农业银行", "abc", "debit"},
            {"625807", "工商银行", "icbc", "credit"},
            {"622588", "招商银行", "cmb", "credit"},
    };

    /**
     * The cashier's new bank card (/cashier/...): the banks an order can be paid from, by kind
     * (banklist); the card number page for the order (cardbinpageinfo: the number is the one field
     * asked for); and the bank of a card bin (cardbin: 118051 for a bin of no bank known).
     */
    private static void cardRoutes(MerchantApiServer server, final Pay pay) {
        server.route("/cashier/banklist", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                Order order = cashierOrder(call, pay, account);
                StringBuilder credit = new StringBuilder();
                StringBuilder debit = new StringBuilder();
                for (String[] bank : BANKS) {
                    StringBuilder list = "credit".equals(bank[3]) ? credit : debit;
                    list.append(list.length() == 0 ? "" : ",").append("{\"name\":").append(quote(bank[1]))
                            .append(",\"pay_type\":\"bankpay\",\"bank_type\":").append(quote(bank[2]))
                            .append(",\"amount\":").append(money(Math.max(order.amount, 50000))).append('}');
                }
                return "{\"credit\":[" + credit + "],\"debit\":[" + debit + "]}";
            }
        });
        server.route("/cashier/cardbinpageinfo", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                cashierOrder(call, pay, account);
                return "{\"page_title\":\"添加银行卡\",\"page_tip\":" + quote("请输入" + masked(account.phoneNo) + "本人的银行卡号")
                        + ",\"factors\":[[{\"factorType\":1,\"factorKey\":\"bankcard_no\",\"display\":{\"factor_name\":\"卡号\"}}]]}";
            }
        });
        server.route("/cashier/cardbin", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                for (String[] bank : BANKS) {
                    if (bank[0].equals(call.param("cardbin"))) {
                        return "{\"name\":" + quote(bank[1] + ("credit".equals(bank[3]) ? " 信用卡" : " 储蓄卡")) + ",\"icon\":\"\"}";
                    }
                }
                throw new SdkError(118051, "未知银行卡", 0);
            }
        });
    }

    /** The account's order of the request's trade number and pay token, paid or not. */
    private static Order ownOrder(MerchantApiServer.Call call, Pay pay, MerchantApiState.Account account) throws SdkError {
        Order order = call.param("tradeno") == null ? null : pay.orders.get(call.param("tradeno"));
        if (order == null || order.shopAccountId != account.shopAccountId || !order.payToken.equals(call.param("pay_token"))) {
            throw new SdkError(118010, "订单不存在", 2);
        }
        return order;
    }

    private static Order cashierOrder(MerchantApiServer.Call call, Pay pay, MerchantApiState.Account account) throws SdkError {
        Order order = ownOrder(call, pay, account);
        if (order.paid) {
            throw new SdkError(118011, "该订单已支付", 2);
        }
        if (order.deadline != 0 && System.currentTimeMillis() > order.deadline) {
            throw new SdkError(118013, "该订单已过期，不能支付了", 2);
        }
        return order;
    }

    private static Map<Long, Float> tickets(Pay pay, MerchantApiState.Account account) {
        Map<Long, Float> t = pay.cashTickets.get(account.shopAccountId);
        return t == null ? new java.util.TreeMap<Long, Float>() : t;
    }

    private static String payType(String type, String name, int status, String statusInfo, String amount, boolean selected) {
        return "{\"pay_type\":" + quote(type) + ",\"name\":" + quote(name) + ",\"status\":" + status
                + ",\"status_info\":" + quote(statusInfo) + ",\"amount\":" + amount + ",\"selected\":" + selected
                + ",\"use_cash_ticket\":true}";
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The pay SDK's pay password servers (/api/mpm/...), answered as the SDK reads them: JSON with
     * "data", or "error" with its code, message and level. The account is the session of the
     * request's token; a texted code is checked against the one sent to its phone, a password
     * against the one kept for it. Quick pay's password step (/api/quickpay/verifypaypassword) hands
     * the order (tradeno) to the bank card once the password is right: billing, so it answers
     * unpaid until a test's {@link Pay#setPaid}. Its password-free pay offer
     * (/api/quickpay/nopasswordpay) records the account's choice and says whether the order is paid;
     * its set-password steps (/api/quickpay/setpaypassword) set the first password of an account.
     */
    private static void passwordRoutes(MerchantApiServer server, final Pay pay) {
        server.route("/api/mpm/reqsmscode", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                state.sendSmsCode(account.phoneNo);
                return message("验证码已发送至" + masked(account.phoneNo));
            }
        });
        server.route("/api/mpm/verifysmscode", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                String code = call.param("verifycode");
                if (code == null || !code.equals(state.smsCode(account.phoneNo))) {
                    throw new SdkError(118001, "验证码错误，请重新输入", 0);
                }
                pay.smsVerified.put(account.shopAccountId, true);
                return message("");
            }
        });
        server.route("/api/mpm/setpayhash", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                if (pay.payPassword(account.shopAccountId) != null) {
                    throw new SdkError(118002, "您已设置过支付密码", 2);
                }
                String code = call.param("verifycode");
                if (code == null || !code.equals(state.smsCode(account.phoneNo))) {
                    throw new SdkError(118001, "验证码错误，请重新输入", 0);
                }
                return setPassword(call, pay, account, "支付密码设置成功");
            }
        });
        server.route("/api/quickpay/setpaypassword", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                if (pay.payPassword(account.shopAccountId) != null) {
                    throw new SdkError(118002, "您已设置过支付密码", 2);
                }
                String password = call.param("paypass");
                if (password == null || !password.matches("\\d{6}")) {
                    throw new SdkError(118005, "支付密码须为6位数字", 0);
                }
                pay.setPayPassword(account.shopAccountId, password);
                return "{\"page_message\":\"支付密码设置成功\"}";
            }
        });
        server.route("/api/mpm/resetpayhash", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                if (pay.smsVerified.remove(account.shopAccountId) == null) {
                    throw new SdkError(118003, "请先验证手机", 2);
                }
                return setPassword(call, pay, account, "支付密码已重置");
            }
        });
        server.route("/api/mpm/verifypayhash", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                checkPassword(pay, account, call.param("paypass"));
                return message("");
            }
        });
        server.route("/api/quickpay/verifypaypassword", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                Order order = call.param("tradeno") == null ? null : pay.orders.get(call.param("tradeno"));
                if (order == null || order.shopAccountId != account.shopAccountId) {
                    throw new SdkError(118010, "订单不存在", 2);
                }
                String kept = pay.payPassword(account.shopAccountId);
                if (kept == null) {
                    throw new SdkError(118004, "您还未设置支付密码", 2);
                }
                if (!kept.equals(call.param("pay_password"))) {
                    throw new SdkError(120021, "支付密码错误，请重试", 0);
                }
                synchronized (pay) {
                    if (!order.paid) {
                        order.pendingTool = "quickpay";
                    }
                    return "{\"is_payed\":" + order.paid + "}";
                }
            }
        });
        server.route("/api/quickpay/nopasswordpay", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                if ("1".equals(call.param("nopassword_pay"))) {
                    pay.noPasswordPayOn.put(account.shopAccountId, true);
                }
                if ("1".equals(call.param("nopassword_ignore"))) {
                    pay.noPasswordOfferIgnored.put(account.shopAccountId, true);
                }
                Order order = call.param("tradeno") == null ? null : pay.orders.get(call.param("tradeno"));
                return "{\"is_payed\":" + (order != null && order.shopAccountId == account.shopAccountId && order.paid) + "}";
            }
        });
        server.route("/api/mpm/modifypayhash", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                checkPassword(pay, account, call.param("currentpaypass"));
                return setPassword(call, pay, account, "支付密码修改成功");
            }
        });
    }

    /**
     * WeChat password-free pay (/api/wallet/...): its settings page for the account's state, turning
     * it off, and asking whether it is (expectType 1: on) as expected. Turning it on is WeChat's
     * contract, so it stays off until a test's own call sets it.
     */
    private static void wxNoPassRoutes(MerchantApiServer server, final Pay pay) {
        server.route("/api/wallet/enter-wxnopasspay-config", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                boolean on = pay.wxNoPassOn(account.shopAccountId);
                String agreement = "{\"agreementPrefix\":\"同意\",\"agreementName\":\"《微信免密支付服务协议》\",\"agreementUrl\":\"\"}";
                return "{\"isNoPassOn\":" + on
                        + ",\"noPassOnInfo\":{\"description\":[\"已开通微信免密支付\"],\"agreement\":" + agreement + "}"
                        + ",\"noPassOffInfo\":{\"description\":[\"开通后小额支付无需输入密码\"],\"agreement\":" + agreement + "}"
                        + ",\"contractId\":" + quote(on ? "wx" + account.shopAccountId : "") + ",\"signUrl\":\"\"}";
            }
        });
        server.route("/api/wallet/disable-wxnopasspay", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError {
                if (!pay.wxNoPassOn(account.shopAccountId)) {
                    throw new SdkError(118020, "您未开通微信免密支付", 0);
                }
                pay.setWxNoPassOn(account.shopAccountId, false);
                return "{\"isSuccess\":true,\"message\":\"已关闭微信免密支付\"}";
            }
        });
        server.route("/api/wallet/query-wxnopasspay", new SdkRoute() {
            @Override
            String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) {
                boolean on = pay.wxNoPassOn(account.shopAccountId);
                boolean expected = on == "1".equals(call.param("expectType"));
                return "{\"result\":" + expected + ",\"message\":" + quote(on ? "微信免密支付已开通" : "微信免密支付未开通") + "}";
            }
        });
    }

    private static void checkPassword(Pay pay, MerchantApiState.Account account, String given) throws SdkError {
        String kept = pay.payPassword(account.shopAccountId);
        if (kept == null) {
            throw new SdkError(118004, "您还未设置支付密码", 2);
        }
        if (!kept.equals(given)) {
            throw new SdkError(118012, "支付密码错误，请重试", 2);
        }
    }

    private static String setPassword(MerchantApiServer.Call call, Pay pay, MerchantApiState.Account account, String done) throws SdkError {
        String password = call.param("paypass");
        if (password == null || !password.matches("\\d{6}")) {
            throw new SdkError(118005, "支付密码须为6位数字", 0);
        }
        if (!password.equals(call.param("paypass2"))) {
            throw new SdkError(118006, "两次输入的密码不一致", 0);
        }
        pay.setPayPassword(account.shopAccountId, password);
        return message(done);
    }

    /** A refusal the pay SDK shows: a toast for level 0 and 1, a dialog for 2 and 3. */
    static class SdkError extends Exception {
        final int code;
        final int level;

        SdkError(int code, String message, int level) {
            super(message);
            this.code = code;
            this.level = level;
        }
    }

    /** A pay SDK server: its answer's data for the request's signed-in account, as JSON. */
    abstract static class SdkRoute implements MerchantApiServer.Route {
        abstract String data(MerchantApiServer.Call call, MerchantApiState.Account account, MerchantApiState state) throws SdkError;

        @Override
        public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
            String json;
            try {
                MerchantApiState.Account account = state.session(call.param("token"));
                if (account == null) {
                    throw new SdkError(401, "登录已失效，请重新登录", 2);
                }
                json = "{\"data\":" + data(call, account, state) + "}";
            } catch (SdkError e) {
                json = "{\"error\":{\"code\":" + e.code + ",\"message\":" + quote(e.getMessage())
                        + ",\"level\":" + e.level + "}}";
            }
            return json.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static String message(String text) {
        return "{\"message\":" + quote(text) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** What the tool's app is given to pay the rest: WeChat Pay's prepay fields (tool 7, or the pay SDK's wxpay), else the trade's. */
    private static String handOver(String toolId, Order order, double rest) {
        String amount = String.format(Locale.ROOT, "%.2f", rest);
        if ("7".equals(toolId) || "wxpay".equals(toolId)) {
            return "{\"appid\":\"\",\"partnerid\":\"standin\",\"prepayid\":\"wx" + order.orderId
                    + "\",\"package\":\"Sign=WXPay\",\"noncestr\":\"" + Long.toHexString(System.nanoTime())
                    + "\",\"timestamp\":\"" + System.currentTimeMillis() / 1000 + "\",\"sign\":\"\",\"total_fee\":\"" + amount + "\"}";
        }
        if ("5".equals(toolId)) {
            // the bank card pay screen's trade number and card kind
            return order.orderId + "||debit";
        }
        return "pay?trade_no=" + order.orderId + "&total_fee=" + amount;
    }

    private static MerchantApiServer.ApiError refused(int flag, String content) {
        MerchantApiServer.ApiError e = new MerchantApiServer.ApiError(400, "提示", content);
        e.flag = flag;
        return e;
    }

    private static Order order(MerchantApiServer.Call call, Pay pay, MerchantApiState.Account account) throws MerchantApiServer.ApiError {
        String orderId = call.param("orderid");
        Order order = orderId == null ? null : pay.orders.get(orderId);
        if (order == null || order.shopAccountId != account.shopAccountId
                || !String.valueOf(order.productCode).equals(call.param("productcode"))
                        && call.param("productcode") != null) {
            throw refused(0, "订单不存在");
        }
        if (order.paid) {
            throw refused(1, "该订单已支付");
        }
        return order;
    }

    private static MerchantApiState.Account signedIn(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
        MerchantApiState.Account account = state.session(call.param("token"));
        if (account == null) {
            throw new MerchantApiServer.ApiError(401, "支付失败", "登录已失效，请重新登录");
        }
        return account;
    }

    private static String masked(String phone) {
        return phone == null || phone.length() < 7 ? String.valueOf(phone) : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
