package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answer to getsalescontactslist.mp: the sales contacts who look after
 * the asked shop (posted "shopid"), each with the names of the shops they manage. Register it with
 * {@code SalesContactsAnswers.register(server)}, which gives the server's list of contacts.
 */
public class SalesContactsAnswers {

    /** One sales contact on the server and the shop ids he or she looks after. */
    public static class Contact {
        public final String name;
        public final String title;
        public final String dialNo;
        public final String workingTime;
        public final int[] shopIds;

        public Contact(String name, String title, String dialNo, String workingTime, int... shopIds) {
            this.name = name;
            this.title = title;
            this.dialNo = dialNo;
            this.workingTime = workingTime;
            this.shopIds = shopIds;
        }

        boolean manages(int shopId) {
            for (int id : shopIds) {
                if (id == shopId) {
                    return true;
                }
            }
            return false;
        }
    }

    public static List<Contact> register(MerchantApiServer server) {
        final List<Contact> contacts = new CopyOnWriteArrayList<>();
        server.route("/gmop/sales/getsalescontactslist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                int shopId;
                try {
                    shopId = Integer.parseInt(call.param("shopid"));
                } catch (RuntimeException e) {
                    shopId = 0;
                }
                if (state.shop(shopId) == null) {
                    throw new MerchantApiServer.ApiError(400, "查询失败", "门店不存在");
                }
                List<DPObject> list = new ArrayList<>();
                for (Contact c : contacts) {
                    if (!c.manages(shopId)) {
                        continue;
                    }
                    List<String> shops = new ArrayList<>();
                    StringBuilder ids = new StringBuilder();
                    for (int id : c.shopIds) {
                        MerchantApiState.Shop shop = state.shop(id);
                        if (shop != null) {
                            shops.add(shop.shopName);
                        }
                        ids.append(ids.length() == 0 ? "" : ",").append(id);
                    }
                    list.add(new DPObject("SalesContactsDo").edit()
                            .putString("Name", c.name)
                            .putString("Title", c.title)
                            .putString("DialNo", c.dialNo)
                            .putBoolean("HasPhone", c.dialNo != null && !c.dialNo.isEmpty())
                            .putString("WorkingTime", c.workingTime)
                            .putString("ShopIds", ids.toString())
                            .putStringArray("ManagingShops", shops.toArray(new String[0]))
                            .generate());
                }
                return new DPObject("SalesContactsList").edit()
                        .putArray("List", list.toArray(new DPObject[0]))
                        .generate();
            }
        });
        return contacts;
    }
}
