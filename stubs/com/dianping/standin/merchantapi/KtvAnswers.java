package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers for KTV booking: the entrance (/ktv/api/ktvmerchantentrance.mp)
 * tells whether the signed-in account's venue takes bookings, with its order pages and its service
 * buttons, else sends it to the guide page; the count query (/ktv/api/ktvmerchantnotationquery.mp)
 * gives each button's and order page's waiting count and how often to ask again; a button's tab
 * pictures (/ktv/pic/KEY_unchosen.png, KEY_chosen.png) are plain placeholder squares, grey and orange.
 * The demo account's venue is there from the start, with the buttons 接单 and 退款审核. It gives the
 * venues by shop account id, for a test to seed.
 */
public class KtvAnswers {

    /** A service button of the booking screen. */
    public static class Button {
        public final String key;
        public final String name;
        public final String url;
        /** The tab's pictures: a path on this server or a full address. */
        public String unchosenPic;
        public String chosenPic;

        public Button(String key, String name, String url) {
            this.key = key;
            this.name = name;
            this.url = url;
            this.unchosenPic = "/ktv/pic/" + key + "_unchosen.png";
            this.chosenPic = "/ktv/pic/" + key + "_chosen.png";
        }
    }

    /** A venue that takes KTV bookings. */
    public static class Venue {
        public String orderKey = "order";
        public String processKey = "process";
        public String refundKey = "refund";
        public String processUrl = "https://ktv.merchant.example/order/process";
        public String refundUrl = "https://ktv.merchant.example/order/refund";
        public final List<Button> buttons = new ArrayList<>();
        /** The waiting count under each key. */
        public final Map<String, Integer> waiting = new LinkedHashMap<>();
        /** Seconds until the app asks for the counts again. */
        public int loopSeconds = 60;
    }

    public static final String GUIDE_URL = "https://ktv.merchant.example/guide";

    public static Map<Integer, Venue> register(final MerchantApiServer server) {
        final Map<Integer, Venue> venues = new ConcurrentHashMap<>();
        Venue demo = new Venue();
        demo.buttons.add(new Button(demo.processKey, "接单", demo.processUrl));
        demo.buttons.add(new Button(demo.refundKey, "退款审核", demo.refundUrl));
        venues.put(server.state().findAccount("demo").shopAccountId, demo);
        server.route("/ktv/api/ktvmerchantentrance.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Venue v = venues.get(SessionAnswers.signedIn(call, state).shopAccountId);
                if (v == null) {
                    return new DPObject("KtvMerchantEntrance").edit().putBoolean("HasKtvReserveBusiness", false)
                            .putString("KtvGuideUrl", GUIDE_URL).generate();
                }
                List<DPObject> buttons = new ArrayList<>();
                for (Button b : v.buttons) {
                    buttons.add(new DPObject("KtvMerchantButton").edit().putString("MerchantButtonKey", b.key)
                            .putString("MerchantButtonName", b.name).putString("MerchantButtonUrl", b.url)
                            .putString("UnchosedPic", address(server, b.unchosenPic))
                            .putString("ChosenPic", address(server, b.chosenPic)).generate());
                }
                DPObject show = new DPObject("KtvMerchantShow").edit().putString("OrderManagerKey", v.orderKey)
                        .putString("AcceptAndProcessOrderKey", v.processKey).putString("AcceptAndProcessOrderUrl", v.processUrl)
                        .putString("RefundAuditkey", v.refundKey).putString("RefundAuditUrl", v.refundUrl).generate();
                return new DPObject("KtvMerchantEntrance").edit().putBoolean("HasKtvReserveBusiness", true)
                        .putObject("KtvMerchantShow", show).putArray("KtvMerchantButtonList", buttons.toArray(new DPObject[0]))
                        .generate();
            }
        });
        server.route("/ktv/api/ktvmerchantnotationquery.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Venue v = venues.get(SessionAnswers.signedIn(call, state).shopAccountId);
                if (v == null) {
                    throw new MerchantApiServer.ApiError(400, "请求失败", "未开通KTV预订");
                }
                List<DPObject> counts = new ArrayList<>();
                for (Map.Entry<String, Integer> e : v.waiting.entrySet()) {
                    counts.add(new DPObject("KtvMerchantPopNotation").edit().putString("MerchantButtonKey", e.getKey())
                            .putInt("NotationNum", e.getValue()).generate());
                }
                return new DPObject("KtvMerchantNotation").edit().putInt("LoopsTime", v.loopSeconds)
                        .putArray("KtvMerchantPopNotationList", counts.toArray(new DPObject[0])).generate();
            }
        });
        server.route("/ktv/pic/*", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                for (Venue v : venues.values()) {
                    for (Button b : v.buttons) {
                        if (call.path.equals(b.unchosenPic) || call.path.equals(b.chosenPic)) {
                            return square(call.path.equals(b.chosenPic) ? 0xFFFF6633 : 0xFF999999);
                        }
                    }
                }
                throw new MerchantApiServer.ApiError(404, "错误", "没有这张图片");
            }
        });
        return venues;
    }

    private static String address(MerchantApiServer server, String picture) {
        return picture.startsWith("/") ? server.baseUrl() + picture : picture;
    }

    /** A plain square PNG of one colour. */
    private static byte[] square(int argb) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, argb);
            }
        }
        return MerchantApiServer.png(image);
    }
}
