package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answer to the red-dot request (reddotnew.mp): the news the server
 * holds for the app's modules, each with its version, its kind (4: a counter), its content (the
 * count) and the modules it depends on. Register it with {@code RedDotAnswers.register(server)},
 * which gives the server's list of news to fill.
 */
public class RedDotAnswers {

    /** One module's news on the server. */
    public static class News {
        public final String moduleName;
        public volatile String version;
        public final int type;
        public volatile String content;
        public final String[] depends;

        public News(String moduleName, String version, int type, String content, String... depends) {
            this.moduleName = moduleName;
            this.version = version;
            this.type = type;
            this.content = content;
            this.depends = depends.length == 0 ? null : depends;
        }
    }

    public static List<News> register(MerchantApiServer server) {
        final List<News> news = new CopyOnWriteArrayList<>();
        server.route("/merchant/index/reddotnew.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                DPObject[] dots = new DPObject[news.size()];
                int i = 0;
                for (News n : news) {
                    DPObject.Editor dot = new DPObject("ModuleDotNew").edit()
                            .putString("ModuleName", n.moduleName)
                            .putString("Version", n.version)
                            .putInt("Type", n.type)
                            .putString("Content", n.content);
                    if (n.depends != null) {
                        dot.putStringArray("Depends", n.depends);
                    }
                    dots[i++] = dot.generate();
                }
                return new DPObject("ModuleDotNews").edit().putArray("ModuleDotNews", dots).generate();
            }
        });
        return news;
    }
}
