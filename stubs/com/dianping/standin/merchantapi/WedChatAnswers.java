package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The merchant API stand-in's answers for the wedding merchant's customer chat (dpwedmer):
 * a shop's chat with each user as a list of messages with rising ids. getuserchatmessage.bin
 * gives the messages after lastmessageid (status 1, new) or the page before it (status 0,
 * history; lastmessageid 0 means the newest page); sendmessagetouseraction.bin adds a message
 * of the shop (answering its id); updatechatstatusaction.bin marks the user's messages read; getuserchatlist.bin
 * gives the shop's chats. Register with {@code WedChatAnswers.register(server)}, which gives the
 * server's chats to add users' messages to.
 */
public class WedChatAnswers {

    static final int PAGE = 20;
    static final int FROM_USER = 0;
    static final int FROM_SHOP = 1;

    /** One shop's chat with one user. */
    public static class Chat {
        public final String shopId;
        public final String userId;
        public final String shopName;
        public final String userName;
        final List<DPObject> messages = new ArrayList<>();
        int unread;

        Chat(String shopId, String userId, String shopName, String userName) {
            this.shopId = shopId;
            this.userId = userId;
            this.shopName = shopName;
            this.userName = userName;
        }

        /** A message the user sent the shop. */
        public synchronized void fromUser(String text) {
            add(text, FROM_USER);
            unread++;
        }

        synchronized int add(String text, int from) {
            messages.add(new DPObject("MessageInfoDo").edit()
                    .putInt("Id", messages.size() + 1)
                    .putString("Message", text)
                    .putInt("MessageStatus", from)
                    .putString("UpdateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()))
                    .generate());
            return messages.size();
        }

        public synchronized List<String> texts() {
            List<String> texts = new ArrayList<>();
            for (DPObject m : messages) {
                texts.add(m.getString("Message"));
            }
            return texts;
        }
    }

    /** The server's chats, by shop and user. */
    public static class Chats {
        final Map<String, Chat> chats = new ConcurrentHashMap<>();

        public Chat open(String shopId, String userId, String shopName, String userName) {
            Chat chat = new Chat(shopId, userId, shopName, userName);
            chats.put(shopId + "/" + userId, chat);
            return chat;
        }

        Chat find(MerchantApiServer.Call call) throws MerchantApiServer.ApiError {
            Chat chat = chats.get(call.param("shopid") + "/" + call.param("userid"));
            if (chat == null) {
                throw new MerchantApiServer.ApiError(400, "获取失败", "没有这个会话");
            }
            return chat;
        }
    }

    public static Chats register(MerchantApiServer server) {
        final Chats chats = new Chats();
        server.route("/mapi/dpwedmer/getuserchatmessage.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Chat chat = chats.find(call);
                int last = number(call.param("lastmessageid"));
                boolean newer = number(call.param("status")) == 1;
                List<DPObject> page = new ArrayList<>();
                synchronized (chat) {
                    if (newer) {
                        for (DPObject m : chat.messages) {
                            if (m.getInt("Id") > last) {
                                page.add(m);
                            }
                        }
                    } else {
                        int end = last > 0 ? Math.min(last - 1, chat.messages.size()) : chat.messages.size();
                        page.addAll(chat.messages.subList(Math.max(0, end - PAGE), end));
                    }
                }
                return new DPObject("ShopUserChatMessage").edit()
                        .putArray("MessageInfoDoList", page.toArray(new DPObject[0]))
                        .putString("ShopName", chat.shopName)
                        .putString("UserName", chat.userName)
                        .putString("ShopLogo", "")
                        .putString("UserFace", "")
                        .generate();
            }
        });
        server.route("/mapi/dpwedmer/sendmessagetouseraction.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Chat chat = chats.find(call);
                String text = call.param("message");
                if (text == null || text.trim().isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "发送失败", "消息为空");
                }
                int id = chat.add(text, FROM_SHOP);
                // the app reads the new message's id from the title
                return new DPObject("SimpleMsg").edit().putInt("StatusCode", 200).putString("Title", String.valueOf(id)).generate();
            }
        });
        server.route("/mapi/dpwedmer/updatechatstatusaction.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Chat chat = chats.find(call);
                synchronized (chat) {
                    chat.unread = 0;
                }
                return new DPObject("SimpleMsg").edit().putInt("StatusCode", 200).generate();
            }
        });
        server.route("/mapi/dpwedmer/getuserchatlist.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) {
                List<DPObject> list = new ArrayList<>();
                for (Chat chat : chats.chats.values()) {
                    synchronized (chat) {
                        DPObject last = chat.messages.isEmpty() ? null : chat.messages.get(chat.messages.size() - 1);
                        list.add(new DPObject("UserChatListItem").edit()
                                .putString("UserId", chat.userId)
                                .putString("ShopId", chat.shopId)
                                .putString("UserName", chat.userName)
                                .putString("UserFace", "")
                                .putString("LastMessge", last == null ? "" : last.getString("Message"))
                                .putString("LastMessgeTimeStr", last == null ? "" : last.getString("UpdateTime"))
                                .putInt("UnReadNum", chat.unread)
                                .generate());
                    }
                }
                return list.toArray(new DPObject[0]);
            }
        });
        return chats;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
