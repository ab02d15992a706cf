package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.List;

/**
 * The merchant API stand-in's answer to the unread message count of the app's launcher badge
 * (/merchant/index/unreadmessagecount.mp): the unread messages of all the message centre's groups
 * ({@link MessageCenterAnswers}) as they stand at the request. Register it with
 * {@code UnreadCountAnswers.register(server)}.
 */
public class UnreadCountAnswers {

    public static void register(final MerchantApiServer server) {
        server.route("/merchant/index/unreadmessagecount.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                List<MessageCenterAnswers.Group> groups = server.answers(MessageCenterAnswers.class);
                int unread = 0;
                if (groups != null) {
                    for (MessageCenterAnswers.Group g : groups) {
                        unread += g.unread;
                    }
                }
                return new DPObject("UnReadMessage").edit().putInt("UnReadMessageCount", unread).generate();
            }
        });
    }
}
