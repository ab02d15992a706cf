package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;

/**
 * The merchant API stand-in's city list (/mapi/querycitylist.mp): the cities it knows (those of
 * {@link LocationAnswers}), each with the first letter of its name's pinyin, for the city picker.
 */
public class CityListAnswers {

    public static void register(MerchantApiServer server) {
        server.route("/mapi/querycitylist.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                DPObject[] list = new DPObject[LocationAnswers.CITIES.length];
                for (int i = 0; i < list.length; i++) {
                    Object[] city = LocationAnswers.CITIES[i];
                    String name = (String) city[1];
                    String letter;
                    try {
                        letter = PinyinHelper.getShortPinyin(name).substring(0, 1).toUpperCase();
                    } catch (PinyinException e) {
                        letter = "#";
                    }
                    list[i] = new DPObject("City").edit().putInt("Id", (Integer) city[0]).putString("Name", name)
                            .putString("FirstChar", letter).generate();
                }
                return new DPObject("CityList").edit().putArray("List", list).generate();
            }
        });
    }
}
