package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's marketing centre (merchant/index/marketingmodule.mp, which
 * activity/MarketCenterActivity asks): the groups of marketing tools offered to the account of the
 * request's session (its pragma-token header; none is refused, 401), each tool with the page it
 * opens, its icon and label pictures, and whether the account has opened it (Status 1). register hands back the tools each
 * shop account has opened, by shop account id; a group none of whose tools the account's kind may
 * use is left out (the customer radar is for a shop's own account, user type 2, alone).
 */
public class MarketCenterAnswers {

    /** Group id, group name, then per tool: id, name, description, link; the last flag: for own accounts only. */
    private static final Object[][] GROUPS = {
            {1, "精准营销", new Object[][]{
                    {101, "精准营销", "向到店顾客推送优惠", "dpmer://pmarketinghome", false},
                    {102, "营销方案", "选择顾客群发券", "dpmer://creatmarketingsolution", true},
            }},
            {2, "会员营销", new Object[][]{
                    {201, "微生活会员", "开通会员营销套餐", "dpmer://createwelifeorder", false},
            }},
    };

    public static Map<Integer, Set<Integer>> register(final MerchantApiServer server) {
        final Map<Integer, Set<Integer>> opened = new ConcurrentHashMap<>();
        server.route("/merchant/index/marketingmodule.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = state.session(call.header("pragma-token"));
                if (account == null) {
                    throw new MerchantApiServer.ApiError(401, "错误", "请重新登录");
                }
                Set<Integer> open = opened.get(account.shopAccountId);
                List<DPObject> groups = new ArrayList<>();
                for (Object[] group : GROUPS) {
                    List<DPObject> items = new ArrayList<>();
                    for (Object[] tool : (Object[][]) group[2]) {
                        if ((Boolean) tool[4] && account.userType != 2) {
                            continue;
                        }
                        int id = (Integer) tool[0];
                        items.add(new DPObject("AppMarketingModuleItem").edit().putInt("ItemId", id)
                                .putString("Name", (String) tool[1]).putString("Desc", (String) tool[2])
                                .putString("BtnUrl", (String) tool[3]).putString("GroupName", (String) group[1])
                                .putInt("Status", open != null && open.contains(id) ? 1 : 0)
                                .putString("IconUrl", server.baseUrl() + "/pic/marketing/" + id + ".png")
                                .putString("LabelUrl", server.baseUrl() + "/pic/marketing/label/" + id + ".png").generate());
                    }
                    if (!items.isEmpty()) {
                        groups.add(new DPObject("AppMarketingModuleGroup").edit().putInt("GroupId", (Integer) group[0])
                                .putString("GroupName", (String) group[1]).putString("TextColor", "#333333")
                                .putString("IconUrl", "").putString("BgImageUrl", "")
                                .putArray("Items", items.toArray(new DPObject[0])).generate());
                    }
                }
                return new DPObject("AppMarketingModule").edit()
                        .putArray("ModuleGroups", groups.toArray(new DPObject[0])).generate();
            }
        });
        return opened;
    }
}
