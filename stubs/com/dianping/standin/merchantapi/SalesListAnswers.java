/*
 * Answers the two sales-list routes from rows a test adds through Lists, each row pairing its
 * owning account with a built DPObject. Both routes take the account from the session named by the
 * edper parameter and refuse with a 401 when none matches. They then return only the rows whose
 * owner is that same account object, compared by identity.
 */
package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's lists for finding an account manager: loaddealgroups.mp gives the
 * deal groups of the signed-in account's shops (posted "edper"), loadshoplist.mp those shops with
 * their cities. Register it with {@code SalesListAnswers.register(server)}, which gives the lists
 * to fill.
 */
public class SalesListAnswers {

    /** The deal groups and shops the server holds, each with the account that owns it. */
    public static class Lists {
        final List<Object[]> dealGroups = new CopyOnWriteArrayList<>();
        final List<Object[]> shops = new CopyOnWriteArrayList<>();

        public void addDealGroup(MerchantApiState.Account owner, int dealGroupId, String name, String price, String addTime) {
            dealGroups.add(new Object[]{owner, new DPObject("SalesDealGroupDo").edit()
                    .putInt("DealGroupId", dealGroupId)
                    .putString("DealGroupName", name)
                    .putString("Price", price)
                    .putString("AddTime", addTime)
                    .generate()});
        }

        public void addShop(MerchantApiState.Account owner, MerchantApiState.Shop shop, int cityId, String cityName) {
            shops.add(new Object[]{owner, new DPObject("SalesShopDo").edit()
                    .putInt("ShopId", shop.shopId)
                    .putString("ShopName", shop.shopName)
                    .putString("BranchName", shop.branchName)
                    .putInt("CityId", cityId)
                    .putString("CityName", cityName)
                    .generate()});
        }

        static DPObject[] of(List<Object[]> rows, MerchantApiState.Account account) {
            List<DPObject> mine = new ArrayList<>();
            for (Object[] row : rows) {
                if (row[0] == account) {
                    mine.add((DPObject) row[1]);
                }
            }
            return mine.toArray(new DPObject[0]);
        }
    }

    public static Lists register(MerchantApiServer server) {
        final Lists lists = new Lists();
        server.route("/gmop/sales/loaddealgroups.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                DPObject[] groups = Lists.of(lists.dealGroups, account(call, state));
                return new DPObject("SalesDealGroupList").edit()
                        .putArray("List", groups)
                        .putBoolean("IsEnd", true)
                        .putInt("RecordCount", groups.length)
                        .putString("EmptyMsg", "暂无团购项目")
                        .generate();
            }
        });
        server.route("/gmop/sales/loadshoplist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                return new DPObject("SalesShopList").edit()
                        .putArray("List", Lists.of(lists.shops, account(call, state)))
                        .generate();
            }
        });
        return lists;
    }

    static MerchantApiState.Account account(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
        MerchantApiState.Account account = state.session(call.param("edper"));
        if (account == null) {
            throw new MerchantApiServer.ApiError(401, "错误", "请重新登录");
        }
        return account;
    }
}
