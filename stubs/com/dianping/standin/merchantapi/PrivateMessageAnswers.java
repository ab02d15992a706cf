package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The merchant API stand-in's answers for a shop's private conversations with a customer about a
 * review: the conversation in pages, oldest first, with the id the shop writes under
 * (/merchant/common/getmessages.mp), and a message the shop sends into it
 * (/merchant/common/sendprivatemsg.mp). A request with no session, or an empty message, is refused.
 * It gives the conversations (by {@link #key}), for a test to seed and read.
 */
public class PrivateMessageAnswers {

    /** A message: who wrote it (the shop writes under its shop account id) and when. */
    public static class Message {
        public final int userId;
        public final String name;
        public final String content;
        public final long time;

        public Message(int userId, String name, String content, long time) {
            this.userId = userId;
            this.name = name;
            this.content = content;
            this.time = time;
        }
    }

    /** The conversation of a shop account with a customer. */
    public static String key(int shopAccountId, int targetId) {
        return shopAccountId + ":" + targetId;
    }

    public static Map<String, List<Message>> register(MerchantApiServer server) {
        final Map<String, List<Message>> conversations = new ConcurrentHashMap<>();
        server.route("/merchant/common/getmessages.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                List<Message> talk = conversations.get(key(account.shopAccountId, SessionAnswers.number(call.param("targetid"))));
                List<DPObject> items = new ArrayList<>();
                if (talk != null) {
                    for (Message m : talk) {
                        items.add(new DPObject("Notification").edit().putInt("ID", items.size() + 1).putInt("UserId", m.userId)
                                .putString("Name", m.name).putString("Content", m.content).putTime("Time", m.time).generate());
                    }
                }
                DPObject page = SessionAnswers.page("ResultList", items, call.param("start"), 20, "List");
                return page.edit().putInt("UserId", account.shopAccountId).generate();
            }
        });
        server.route("/merchant/common/sendprivatemsg.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = SessionAnswers.signedIn(call, state);
                String content = call.param("content");
                if (content == null || content.trim().isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "发送失败", "内容不能为空");
                }
                String key = key(account.shopAccountId, SessionAnswers.number(call.param("targetid")));
                List<Message> talk = conversations.get(key);
                if (talk == null) {
                    conversations.putIfAbsent(key, new CopyOnWriteArrayList<Message>());
                    talk = conversations.get(key);
                }
                talk.add(new Message(account.shopAccountId, account.accountName, content, System.currentTimeMillis()));
                return new DPObject("SimpleMsg").edit().putString("Content", "发送成功").generate();
            }
        });
        return conversations;
    }
}
