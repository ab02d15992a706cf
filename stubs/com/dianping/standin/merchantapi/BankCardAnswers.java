package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers for a shop account's bank cards
 * (/tuangou/app/getbankcarddetail.mp): one card by its id, the number as held and the check
 * state it is in; and the list of them (/tuangou/app/getbankcardlist.mp), all the account's for
 * unified settlement (shop -1) or those paying one shop, with their check and payment states. A request with no session, for a card of another account, or with a shop the
 * card does not serve is refused. The shops to pick among (/tuangou/app/getshoplistforbankcard.mp) are those the
 * account's cards pay. It gives the cards by id, for a test to seed and read.
 */
public class BankCardAnswers {

    /** A bank card an account gets its money on. */
    public static class Card {
        public final String cardId;
        public final int shopAccountId;
        public String bankName = "";
        public String branchName = "";
        public String province = "";
        public String city = "";
        public String accountName = "";
        /** 对公 or 对私. */
        public String accountType = "对公";
        public String cardNumber = "";
        /** 审核中, 审核通过, 未通过 or 银行退票; "" when not checked. */
        public String verifyStatus = "";
        public String verifyDescription = "";
        /** The businesses paid to it (1 group buy, 5 booking, 9 seats, 10 dish, 7 quick pay). */
        public int[] bizTypes = new int[0];
        /** The shops paid to it. */
        public final List<Integer> shopIds = new ArrayList<>();

        public Card(String cardId, int shopAccountId) {
            this.cardId = cardId;
            this.shopAccountId = shopAccountId;
        }
    }

    public static Map<String, Card> register(MerchantApiServer server) {
        final Map<String, Card> cards = new ConcurrentHashMap<>();
        server.route("/tuangou/app/getbankcarddetail.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = state.session(call.param("edper"));
                if (account == null) {
                    throw new MerchantApiServer.ApiError(401, "请求失败", "登录已失效，请重新登录");
                }
                String cardId = call.param("cardid");
                Card card = cardId == null ? null : cards.get(cardId);
                if (card == null || card.shopAccountId != account.shopAccountId) {
                    throw new MerchantApiServer.ApiError(400, "请求失败", "银行卡不存在");
                }
                String shopId = call.param("shopid");
                if (shopId != null && !card.shopIds.contains(Integer.valueOf(shopId))) {
                    throw new MerchantApiServer.ApiError(400, "请求失败", "该门店未使用此银行卡");
                }
                return new DPObject("BankCardDetail").edit()
                        .putString("BankName", card.bankName)
                        .putString("BankBranchName", card.branchName)
                        .putString("Province", card.province)
                        .putString("City", card.city)
                        .putString("AccountName", card.accountName)
                        .putString("AccountTypeContent", card.accountType)
                        .putString("BankCardNum", card.cardNumber)
                        .putString("VerifyStatus", card.verifyStatus)
                        .putString("VerifyDes", card.verifyDescription)
                        .putIntArray("BizType", card.bizTypes)
                        .generate();
            }
        });
        server.route("/tuangou/app/getbankcardlist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = state.session(call.param("edper"));
                if (account == null) {
                    throw new MerchantApiServer.ApiError(401, "请求失败", "登录已失效，请重新登录");
                }
                // shopid -1 asks for the cards of unified settlement: all of the account's.
                int shopId = SessionAnswers.number(call.param("shopid"));
                List<DPObject> list = new ArrayList<>();
                for (Card card : cards.values()) {
                    if (card.shopAccountId == account.shopAccountId && (shopId == -1 || card.shopIds.contains(shopId))) {
                        String v = card.verifyStatus;
                        list.add(new DPObject("BankCard").edit()
                                .putInt("AccountID", SessionAnswers.number(card.cardId))
                                .putString("BankName", card.bankName)
                                .putString("BankCardNum", card.cardNumber)
                                .putInt("VerifyStatusCode", "审核中".equals(v) ? 2 : "审核通过".equals(v) ? 3 : "未通过".equals(v) ? 4 : 0)
                                .putInt("PaymentStatusCode", "银行退票".equals(v) ? 3 : 1)
                                .putIntArray("BizType", card.bizTypes)
                                .generate());
                    }
                }
                return new DPObject("BankCardList").edit().putArray("List", list.toArray(new DPObject[0])).generate();
            }
        });
        server.route("/tuangou/app/getshoplistforbankcard.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                java.util.Set<Integer> ids = new java.util.TreeSet<>();
                for (Card card : cards.values()) {
                    if (card.shopAccountId == account.shopAccountId) {
                        ids.addAll(card.shopIds);
                    }
                }
                List<DPObject> shops = new ArrayList<>();
                for (int id : ids) {
                    MerchantApiState.Shop shop = state.shop(id);
                    shops.add(new DPObject("MPShop").edit().putInt("ShopId", id)
                            .putString("ShopName", shop == null ? "" : shop.shopName)
                            .putString("BranchName", shop == null ? "" : shop.branchName).generate());
                }
                return SessionAnswers.page("MPShopList", shops, call.param("start"), 20, "List");
            }
        });
        return cards;
    }
}
