package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answer to the message centre (/merchant/index/messagecenter.mp): the
 * groups of messages the server holds (system, order, ...), each with its newest message and how
 * many are unread, as they stand at the request. Register it with
 * {@code MessageCenterAnswers.register(server)}, which gives the server's groups to fill.
 */
public class MessageCenterAnswers {

    /** One group of messages on the server. */
    public static class Group {
        public final String title;
        public final String content;
        public final int unread;

        public Group(String title, String content, int unread) {
            this.title = title;
            this.content = content;
            this.unread = unread;
        }
    }

    public static List<Group> register(MerchantApiServer server) {
        final List<Group> groups = new CopyOnWriteArrayList<>();
        server.route("/merchant/index/messagecenter.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                DPObject[] list = new DPObject[groups.size()];
                int i = 0;
                for (Group g : groups) {
                    list[i++] = new DPObject("MessageGroup").edit()
                            .putString("Title", g.title)
                            .putString("Content", g.content)
                            .putString("unReadMessageCount", String.valueOf(g.unread))
                            .generate();
                }
                return new DPObject("MessageCenter").edit().putArray("ModuleDataList", list).generate();
            }
        });
        return groups;
    }
}
