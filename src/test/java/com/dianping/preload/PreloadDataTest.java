package com.dianping.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dianping.archive.DPObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * API answers delivered by push (the "index_preload" payload, a DPObject list of apis) are kept in
 * memory under their url and the url's key params, and handed to the page that asks for that url
 * with those params.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloadDataTest {

    private static final String SHOP_URL = "https://mapi.dianping.com/mapi/shop.bin";

    private static DPObject param(String key, String value) {
        return new DPObject().edit().putString("key", key).putString("value", value).generate();
    }

    /** What the push carries: the api answer for the shop, keyed by its shopid (and a param that is no key). */
    private static byte[] pushed(String shopId, String shopName) {
        DPObject shop = new DPObject("Shop").edit().putString("ShopName", shopName).generate();
        DPObject api = new DPObject().edit()
                .putString("url", SHOP_URL)
                .putBoolean("needReload", false)
                .putArray("urlParams", new DPObject[]{param("shopid", shopId), param("cityid", "1")})
                .putObject("data", shop)
                .generate();
        // an api without its url cannot be kept; the ones after it still are
        DPObject broken = new DPObject().edit().putObject("data", shop).generate();
        DPObject group = new DPObject().edit().putArray("apis", new DPObject[]{broken, api}).generate();
        return new DPObject().edit().putArray("list", new DPObject[]{group}).generate().toByteArray();
    }

    private static PreloadModel waitFor(String url, Map<String, String> params) throws InterruptedException {
        PreloadModel model = null;
        for (int i = 0; i < 500 && model == null; i++) {
            model = PreloadDataManager.instance().getPreloadData(url, params);
            Thread.sleep(10);
        }
        return model;
    }

    @Test
    public void pushedShopIsHandedToThePageThatAsksForIt() throws Exception {
        PreloadDataManager.instance().setPreloadData(pushed("2002", "示例餐厅"));

        Map<String, String> params = new HashMap<>();
        params.put("shopid", "2002");
        // the page asks over plain http: the scheme is no part of the key
        PreloadModel model = waitFor("http://mapi.dianping.com/mapi/shop.bin", params);
        assertNotNull(model);
        assertEquals("示例餐厅", model.data.getString("ShopName"));
        assertFalse(model.needReload);

        // another shop was not pushed
        params.put("shopid", "2003");
        assertNull(PreloadDataManager.instance().getPreloadData(SHOP_URL, params));
    }

    @Test
    public void askingWithMoreParamsThanTheKeyHoldsMarksTheAnswerForReload() throws Exception {
        PreloadDataManager.instance().setPreloadData(pushed("3003", "分店"));

        Map<String, String> params = new HashMap<>();
        params.put("shopid", "3003");
        params.put("lat", "31.2");
        params.put("lng", "121.4");
        // shop.bin is keyed by shopid and shopuuid: three params are more than the key can tell apart
        PreloadModel model = waitFor(SHOP_URL, params);
        assertNotNull(model);
        assertTrue(model.needReload);
    }
}
