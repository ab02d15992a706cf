package com.dianping.standin.merchantapi;

import com.dianping.archive.DPObject;
import com.dianping.models.ImMessageData;
import com.dianping.models.ImMessageList;
import com.dianping.models.ChatGroupTypeDTO;
import com.dianping.models.ImSendGroupDo;
import com.dianping.models.ImSendUnitDo;
import com.dianping.models.ImUserChatConfig;
import com.dianping.models.QuickReplyDo;
import com.dianping.models.QuickReplyListDo;
import com.dianping.models.QuickReplyOperateResultDo;
import com.dianping.models.ShopChatGroupItemDo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The merchant API stand-in's answers for the shop's customer chat on the chat server (dzim
 * shell): each chat of a shop with a customer is a list of messages with rising ids.
 * shop_chatmessage.bin gives the messages after lastmessageid (status 1, new) or the page of
 * maxnum before it (any other status, history; lastmessageid 0 means the newest page);
 * shop_sendmessage.bin adds the shop's message and answers its id (Title);
 * shop_updatechatstatus.bin and shop_msgread_update.bin mark the customer's messages read;
 * shop_queryunits.bin gives the functions the chat offers (photo, card, one for each kind of the
 * shop's goods, blocking the customer or, once blocked, unblocking, and reporting the customer on
 * its Picasso page); shop_queryunit_bytype.bin
 * gives a page of the shop's goods of one kind (unittype; page start of limit each);
 * shopaddblacklist.bin and shopremoveblacklist.bin block and unblock
 * the customer (operateResult false with a message when already so); shop_chatlist_config.bin,
 * shopchatgrouptype.bin and queryshopchatgrouplist.bin give the signed-in account's chat list:
 * its set-up, its one group (consultations) and the chats of the account's shop, limit from
 * offset; shop_quickreply_query.bin, shop_quickreply_insert.bin, shop_quickreply_update.bin and
 * shop_quickreply_delete.bin give, add, rename and delete the quick replies of the account's shop
 * (an empty one is refused; a reply's id is its place in the list, from 1); queryinputrecommend.bin gives the replies the
 * shop (fromuid) keeps for what the shop is typing (inputmessage): each whose key word the text
 * holds, or all of them for no text; shop_businesscard.bin gives the card of the shop (shopid) the
 * account may send; imagreementsignquery.bin tells whether the account's shop has a chat agreement
 * to sign (its code and page), and imagreementsigninsert.bin signs it (agreementcode; code 200, else
 * 400), and shop_desposit_permission.bin whether the shop (shopId, the account's) may take deposits
 * (status 1, else 0 with tips) in the chats that offer them (kind 17), while shop_chatmessage.bin answers an unsigned shop's chats with no access (imAccess display
 * type 0); newuploadcommonpic.mp keeps the picture a shop uploads for its chat (the
 * multipart "UploadFile2") and answers its id and address. Every
 * call needs a signed-in session (pragma-token), else 401. Register with
 * {@code CustomerChatAnswers.register(server)}, which gives the chats to open and fill.
 */
public class CustomerChatAnswers {

    static final int FROM_CUSTOMER = 0;
    static final int FROM_SHOP = 1;

    /** One shop's chat with one customer. */
    public static class Chat {
        public final String shopId;
        public final String userId;
        public String userName = "";
        final List<ImMessageData> messages = new ArrayList<>();
        volatile boolean blocked;

        Chat(String shopId, String userId) {
            this.shopId = shopId;
            this.userId = userId;
        }

        /** A text the customer sent the shop. */
        public synchronized void fromCustomer(String text) {
            add(text, 0, FROM_CUSTOMER);
        }

        synchronized int add(String text, int type, int from) {
            ImMessageData m = new ImMessageData();
            m.messageId = messages.size() + 1;
            m.message = text;
            m.messageType = type;
            m.messageStatus = from;
            m.userFirst = from == FROM_CUSTOMER;
            m.shopId = shopId;
            m.userId = userId;
            m.updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            m.msgFormatTime = m.updateTime;
            messages.add(m);
            return m.messageId;
        }

        /** The texts of the chat, oldest first. */
        public synchronized List<String> texts() {
            List<String> texts = new ArrayList<>();
            for (ImMessageData m : messages) {
                texts.add(m.message);
            }
            return texts;
        }

        public boolean isBlocked() {
            return blocked;
        }

        /** The kinds (messageType) of the chat's messages, oldest first. */
        public synchronized List<Integer> types() {
            List<Integer> types = new ArrayList<>();
            for (ImMessageData m : messages) {
                types.add(m.messageType);
            }
            return types;
        }

        /** Whether every message of the customer is read. */
        public synchronized boolean allRead() {
            for (ImMessageData m : messages) {
                if (m.messageStatus == FROM_CUSTOMER && m.messageRead == 0) {
                    return false;
                }
            }
            return true;
        }

        synchronized void markRead() {
            for (ImMessageData m : messages) {
                if (m.messageStatus == FROM_CUSTOMER) {
                    m.messageRead = 1;
                }
            }
        }

        synchronized List<ImMessageData> pull(int status, int lastId, int max) {
            List<ImMessageData> page = new ArrayList<>();
            if (status == 1) {
                for (ImMessageData m : messages) {
                    if (m.messageId > lastId) {
                        page.add(m);
                    }
                }
                return page;
            }
            int end = lastId <= 0 ? messages.size() : Math.min(lastId - 1, messages.size());
            int start = Math.max(0, end - Math.max(max, 1));
            page.addAll(messages.subList(start, end));
            return page;
        }
    }

    /** The server's chats, by shop and customer, and the goods each shop can send in them. */
    public static class Chats {
        final Map<ImSendUnitDo, String> goods = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<ImSendUnitDo, String>());

        /** Goods of a shop (a deal is kind 6, a package 3, a case 4) the shop can send in its chats. */
        public void addGoods(String shopId, int kind, String bizId, String title, double salePrice, double marketPrice) {
            ImSendUnitDo unit = new ImSendUnitDo();
            unit.shopType = 1;
            unit.imSendUnitType = kind;
            unit.bizId = bizId;
            unit.title = title;
            unit.desc = "";
            unit.imageUrl = "http://p.example/goods/" + bizId + ".png";
            unit.salePrice = salePrice;
            unit.marketPrice = marketPrice;
            goods.put(unit, shopId);
        }

        List<ImSendUnitDo> goods(String shopId, int kind) {
            List<ImSendUnitDo> list = new ArrayList<>();
            synchronized (goods) {
                for (Map.Entry<ImSendUnitDo, String> entry : goods.entrySet()) {
                    ImSendUnitDo unit = entry.getKey();
                    if (entry.getValue().equals(shopId) && (kind < 0 || unit.imSendUnitType == kind)) {
                        list.add(unit);
                    }
                }
            }
            return list;
        }

        final Map<String, List<String>> quickReplies = java.util.Collections.synchronizedMap(new java.util.HashMap<String, List<String>>());

        /** The quick replies of a shop, oldest first. */
        public List<String> quickReplies(String shopId) {
            synchronized (quickReplies) {
                List<String> list = quickReplies.get(shopId);
                return list == null ? new ArrayList<String>() : new ArrayList<>(list);
            }
        }

        void addQuickReply(String shopId, String name) {
            synchronized (quickReplies) {
                if (!quickReplies.containsKey(shopId)) {
                    quickReplies.put(shopId, new ArrayList<String>());
                }
                quickReplies.get(shopId).add(name);
            }
        }

        /** Renames (name) or, for a null name, deletes the shop's quick reply of that id (its place, from 1); false when it has none. */
        boolean changeQuickReply(String shopId, int id, String name) {
            synchronized (quickReplies) {
                List<String> list = quickReplies.get(shopId);
                if (list == null || id < 1 || id > list.size()) {
                    return false;
                }
                if (name == null) {
                    list.remove(id - 1);
                } else {
                    list.set(id - 1, name);
                }
                return true;
            }
        }

        final Map<String, Map<String, String>> recommended = java.util.Collections.synchronizedMap(new java.util.HashMap<String, Map<String, String>>());

        /** A reply the shop is offered while it types a text holding the key word. */
        public void addRecommendation(String shopId, String keyWord, String reply) {
            synchronized (recommended) {
                if (!recommended.containsKey(shopId)) {
                    recommended.put(shopId, new java.util.LinkedHashMap<String, String>());
                }
                recommended.get(shopId).put(keyWord, reply);
            }
        }

        List<String> recommendations(String shopId, String input) {
            List<String> replies = new ArrayList<>();
            synchronized (recommended) {
                Map<String, String> shop = recommended.get(shopId);
                if (shop != null) {
                    for (Map.Entry<String, String> entry : shop.entrySet()) {
                        if (input == null || input.isEmpty() || input.contains(entry.getKey())) {
                            replies.add(entry.getValue());
                        }
                    }
                }
            }
            return replies;
        }

        final Map<String, Integer> agreements = java.util.Collections.synchronizedMap(new java.util.HashMap<String, Integer>());

        /** The chat agreement (its code) a shop must sign; until it does, its chats answer that it has no access. */
        public void requireAgreement(String shopId, int code) {
            agreements.put(shopId, code);
        }

        /** Whether the shop has no chat agreement left to sign. */
        public boolean agreementSigned(String shopId) {
            return !agreements.containsKey(shopId);
        }

        final Map<String, Boolean> deposits = java.util.Collections.synchronizedMap(new java.util.HashMap<String, Boolean>());

        /** Offers deposit collection (kind 17) in the shop's chats; whether the shop may take deposits. */
        public void offerDeposits(String shopId, boolean permitted) {
            deposits.put(shopId, permitted);
        }

        final List<byte[]> pictures = new ArrayList<>();

        /** The pictures the shops uploaded for their chats, in order: each one's JPEG. */
        public List<byte[]> pictures() {
            synchronized (pictures) {
                return new ArrayList<>(pictures);
            }
        }

        final Map<String, Chat> chats = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<String, Chat>());

        public Chat open(String shopId, String userId, String userName) {
            Chat chat = open(shopId, userId);
            chat.userName = userName;
            return chat;
        }

        public Chat open(String shopId, String userId) {
            Chat chat = new Chat(shopId, userId);
            chats.put(shopId + "/" + userId, chat);
            return chat;
        }

        List<Chat> list() {
            synchronized (chats) {
                return new ArrayList<>(chats.values());
            }
        }

        Chat find(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
            account(call, state);
            Chat chat = chats.get(call.param("shopid") + "/" + call.param("userid"));
            if (chat == null) {
                throw new MerchantApiServer.ApiError(400, "获取失败", "没有这个会话");
            }
            return chat;
        }
    }

    static MerchantApiState.Account account(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
        MerchantApiState.Account account = state.session(call.header("pragma-token"));
        if (account == null) {
            throw new MerchantApiServer.ApiError(401, "错误", "请重新登录");
        }
        return account;
    }

    /** A row of the chat list: the customer, the shop, the last message and how many are unread. */
    static DPObject row(Chat chat, MerchantApiState state) {
        ShopChatGroupItemDo item = new ShopChatGroupItemDo();
        item.userId = chat.userId;
        item.userName = chat.userName;
        item.userFace = "http://p.example/user/" + chat.userId + ".png";
        item.shopId = chat.shopId;
        MerchantApiState.Shop shop = state.shop(number(chat.shopId, 0));
        item.fromShop = shop == null ? "" : shop.shopName;
        item.branchName = shop == null ? "" : shop.branchName;
        item.shopLogo = "http://p.example/shop/" + chat.shopId + ".png";
        item.blocked = chat.blocked ? 1 : 0;
        item.chatGroupId = 2;
        synchronized (chat) {
            for (ImMessageData m : chat.messages) {
                item.lastMessage = m.message;
                item.lastMessageId = m.messageId;
                item.lastMessageTimeStr = m.msgFormatTime;
                if (m.messageStatus == FROM_CUSTOMER && m.messageRead == 0) {
                    item.unReadNum++;
                }
            }
        }
        return item.toDPObject();
    }

    static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static DPObject quickReplyChanged(boolean changed) {
        QuickReplyOperateResultDo result = new QuickReplyOperateResultDo();
        result.code = changed ? 200 : 404;
        result.errorMsg = changed ? null : "快捷回复不存在";
        return result.toDPObject();
    }

    static DPObject unit(int type, String desc) {
        ImSendGroupDo group = new ImSendGroupDo();
        group.imSendUnitType = type;
        group.desc = desc;
        return group.toDPObject();
    }

    static DPObject operate(boolean result, String message) {
        return new DPObject("ImOperateResult").edit()
                .putBoolean("operateResult", result)
                .putString("message", message)
                .generate();
    }

    static DPObject done(String title) {
        return new DPObject("SimpleMsg").edit()
                .putString("Title", title)
                .putString("Content", "")
                .putInt("StatusCode", 200)
                .generate();
    }

    public static Chats register(MerchantApiServer server) {
        final Chats chats = new Chats();
        server.route("/general/platform/dzim/shell/shop_chatmessage.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Chat chat = chats.find(call, state);
                List<ImMessageData> page = chat.pull(number(call.param("status"), 0),
                        number(call.param("lastmessageid"), 0), number(call.param("maxnum"), 10));
                ImMessageList list = new ImMessageList();
                list.chatType = number(call.param("chattype"), 0);
                list.messageList = page.toArray(new ImMessageData[0]);
                if (!chats.agreementSigned(chat.shopId)) {
                    list.imAccess = new com.dianping.models.ImAccess();
                    list.imAccess.displayType = 0;
                    list.imAccess.accessTip = "请先签署在线沟通协议";
                }
                return list.toDPObject();
            }
        });
        server.route("/general/platform/dzim/shell/shop_sendmessage.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Chat chat = chats.find(call, state);
                String message = call.param("message");
                if (message == null || message.isEmpty()) {
                    throw new MerchantApiServer.ApiError(400, "发送失败", "消息为空");
                }
                return done(String.valueOf(chat.add(message, number(call.param("type"), 0), FROM_SHOP)));
            }
        });
        MerchantApiServer.Route read = new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                chats.find(call, state).markRead();
                return done("");
            }
        };
        server.route("/general/platform/dzim/shell/shop_queryunits.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Chat chat = chats.find(call, state);
                List<DPObject> units = new ArrayList<>();
                units.add(unit(2, "图片"));
                units.add(unit(1, "名片"));
                java.util.Set<Integer> kinds = new java.util.TreeSet<>();
                for (ImSendUnitDo goods : chats.goods(chat.shopId, -1)) {
                    kinds.add(goods.imSendUnitType);
                }
                for (int kind : kinds) {
                    units.add(unit(kind, kind == 6 ? "团购" : kind == 3 ? "套餐" : "案例"));
                }
                if (chats.deposits.containsKey(chat.shopId)) {
                    units.add(unit(17, "订金收款"));
                }
                units.add(chat.blocked ? unit(37, "移除黑名单") : unit(36, "加入黑名单"));
                ImSendGroupDo report = new ImSendGroupDo();
                report.imSendUnitType = 32;
                report.desc = "举报";
                report.jsVcName = "MTAParrotPicassoJS/src/report/ReportVC-bundle.js";
                units.add(report.toDPObject());
                return units.toArray(new DPObject[0]);
            }
        });
        server.route("/general/platform/dzim/shell/shop_queryunit_bytype.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Chat chat = chats.find(call, state);
                List<ImSendUnitDo> all = chats.goods(chat.shopId, number(call.param("unittype"), -1));
                int limit = Math.max(1, number(call.param("limit"), 15));
                int from = Math.max(0, number(call.param("start"), 0)) * limit;
                ImSendGroupDo group = new ImSendGroupDo();
                group.imSendUnitType = number(call.param("unittype"), 0);
                group.imSendUnits = all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size()))
                        .toArray(new ImSendUnitDo[0]);
                return group.toDPObject();
            }
        });
        server.route("/general/platform/dzim/shell/shopaddblacklist.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Chat chat = chats.find(call, state);
                if (chat.blocked) {
                    return operate(false, "该顾客已在黑名单中");
                }
                chat.blocked = true;
                return operate(true, "");
            }
        });
        server.route("/general/platform/dzim/shell/shopremoveblacklist.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Chat chat = chats.find(call, state);
                if (!chat.blocked) {
                    return operate(false, "该顾客不在黑名单中");
                }
                chat.blocked = false;
                return operate(true, "");
            }
        });
        server.route("/general/platform/dzim/shell/shop_chatlist_config.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                account(call, state);
                ImUserChatConfig config = new ImUserChatConfig();
                config.hasPermission = true;
                config.functionAllSet = true;
                config.settingTitle = "设置";
                config.hint = "";
                config.pictureUrl = "";
                config.settingLink = "";
                return config.toDPObject();
            }
        });
        server.route("/dzim/message/shopchatgrouptype.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                account(call, state);
                ChatGroupTypeDTO consult = new ChatGroupTypeDTO();
                consult.type = 2;
                consult.typeName = "咨询";
                return new DPObject[]{consult.toDPObject()};
            }
        });
        server.route("/dzim/message/queryshopchatgrouplist.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = account(call, state);
                List<Chat> mine = new ArrayList<>();
                for (Chat chat : chats.list()) {
                    if (chat.shopId.equals(String.valueOf(account.shopId))) {
                        mine.add(chat);
                    }
                }
                int offset = Math.max(0, number(call.param("offset"), 0));
                int limit = number(call.param("limit"), 20);
                List<DPObject> page = new ArrayList<>();
                for (int i = offset; i < mine.size() && page.size() < limit; i++) {
                    page.add(row(mine.get(i), state));
                }
                return page.toArray(new DPObject[0]);
            }
        });
        server.route("/general/platform/dzim/shell/shop_quickreply_query.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                List<String> names = chats.quickReplies(String.valueOf(account(call, state).shopId));
                QuickReplyListDo list = new QuickReplyListDo();
                list.quickReplyDoList = new QuickReplyDo[names.size()];
                for (int i = 0; i < names.size(); i++) {
                    list.quickReplyDoList[i] = new QuickReplyDo();
                    list.quickReplyDoList[i].quickReplyId = i + 1;
                    list.quickReplyDoList[i].quickReplyName = names.get(i);
                }
                return list.toDPObject();
            }
        });
        server.route("/general/platform/dzim/shell/shop_quickreply_insert.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String shopId = String.valueOf(account(call, state).shopId);
                String name = call.param("quickreplyname");
                QuickReplyOperateResultDo result = new QuickReplyOperateResultDo();
                if (name == null || name.trim().isEmpty()) {
                    result.code = 400;
                    result.errorMsg = "内容不能为空";
                    return result.toDPObject();
                }
                chats.addQuickReply(shopId, name);
                result.code = 200;
                result.data = String.valueOf(chats.quickReplies(shopId).size());
                return result.toDPObject();
            }
        });
        server.route("/general/platform/dzim/shell/shop_quickreply_update.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String name = call.param("quickreplyname");
                QuickReplyOperateResultDo result = new QuickReplyOperateResultDo();
                if (name == null || name.trim().isEmpty()) {
                    result.code = 400;
                    result.errorMsg = "内容不能为空";
                    return result.toDPObject();
                }
                return quickReplyChanged(chats.changeQuickReply(String.valueOf(account(call, state).shopId), number(call.param("quickreplyid"), 0), name));
            }
        });
        server.route("/general/platform/dzim/shell/shop_quickreply_delete.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                return quickReplyChanged(chats.changeQuickReply(String.valueOf(account(call, state).shopId), number(call.param("quickreplyid"), 0), null));
            }
        });
        server.route("/dzim/consult/reply/merchant/queryinputrecommend.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                account(call, state);
                List<DPObject> items = new ArrayList<>();
                for (String reply : chats.recommendations(call.param("fromuid"), call.param("inputmessage"))) {
                    String send;
                    try {
                        send = new org.json.JSONObject().put("messageType", 0).put("message", reply).toString();
                    } catch (org.json.JSONException e) {
                        throw new MerchantApiServer.ApiError(500, "错误", e.getMessage());
                    }
                    items.add(new DPObject("RecommendItemVO").edit()
                            .putString("messageUnitContent", send)
                            .putString("recommendContent", reply)
                            .generate());
                }
                return new DPObject("InputRecommendVO").edit()
                        .putArray("recommendItemVOList", items.toArray(new DPObject[0]))
                        .putString("recommendIcon", "http://p.example/robot.png")
                        .putString("recommendTitle", "猜你想问")
                        .generate();
            }
        });
        server.route("/general/platform/dzim/shell/shop_businesscard.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                MerchantApiState.Account account = account(call, state);
                MerchantApiState.Shop shop = state.shop(number(call.param("shopid"), 0));
                if (shop == null || shop.shopId != account.shopId) {
                    throw new MerchantApiServer.ApiError(400, "获取失败", "没有这个门店");
                }
                com.dianping.models.BusinessCardDO card = new com.dianping.models.BusinessCardDO();
                card.shopId = shop.shopId;
                card.shopName = shop.shopName;
                card.branchName = shop.branchName;
                card.cityName = "";
                card.phone = "";
                card.userPicUrl = "http://p.example/shop/" + shop.shopId + ".png";
                return card.toDPObject();
            }
        });
        server.route("/merchant/common/newuploadcommonpic.mp", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                account(call, state);
                String body = new String(call.body, java.nio.charset.StandardCharsets.ISO_8859_1);
                String type = call.header("Content-Type");
                String boundary = type == null ? "" : type.substring(type.indexOf("boundary=") + "boundary=".length());
                String photo = UploadPicAnswers.part(body, boundary, "UploadFile2");
                String form = UploadPicAnswers.part(body, boundary, "be_data");
                if (photo == null || photo.isEmpty() || form == null) {
                    throw new MerchantApiServer.ApiError(400, "上传失败", "没有图片");
                }
                int picId;
                synchronized (chats.pictures) {
                    chats.pictures.add(photo.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
                    picId = chats.pictures.size();
                }
                String url = server.baseUrl() + "/pic/chat/" + picId + ".jpg";
                String message = "{\"picId\":" + picId + ",\"url\":\"" + url + "\",\"image\":\"" + url + "\"}";
                return new DPObject("SimpleMsg").edit().putString("Message", message).putInt("StatusCode", 200).generate();
            }
        });
        server.route("/general/platform/dzim/shell/imagreementsignquery.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                Integer code = chats.agreements.get(String.valueOf(account(call, state).shopId));
                return new DPObject("ImAgreementSign").edit()
                        .putBoolean("needSign", code != null)
                        .putInt("agreementCode", code == null ? 0 : code)
                        .putString("agreementUrl", code == null ? "" : "http://p.example/agreement/" + code + ".html")
                        .generate();
            }
        });
        server.route("/general/platform/dzim/shell/imagreementsigninsert.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String shopId = String.valueOf(account(call, state).shopId);
                Integer code = chats.agreements.get(shopId);
                boolean signed = code != null && code == number(call.param("agreementcode"), -1);
                if (signed) {
                    chats.agreements.remove(shopId);
                }
                return new DPObject("ImOperateResult").edit()
                        .putInt("code", signed ? 200 : 400)
                        .putString("errorMsg", signed ? "" : "没有待签署的协议")
                        .generate();
            }
        });
        server.route("/general/platform/dzim/shell/shop_desposit_permission.bin", new MerchantApiServer.Route() {
            @Override
            public Object answer(MerchantApiServer.Call call, MerchantApiState state) throws MerchantApiServer.ApiError {
                String shopId = String.valueOf(account(call, state).shopId);
                if (!shopId.equals(call.param("shopId"))) {
                    throw new MerchantApiServer.ApiError(400, "获取失败", "没有这个门店");
                }
                com.dianping.models.ImOrderPermissionDO permission = new com.dianping.models.ImOrderPermissionDO();
                permission.status = Boolean.TRUE.equals(chats.deposits.get(shopId)) ? 1 : 0;
                permission.tips = permission.status == 1 ? "" : "门店未开通订金收款";
                permission.redirectUrl = "";
                return permission.toDPObject();
            }
        });
        server.route("/general/platform/dzim/shell/shop_updatechatstatus.bin", read);
        server.route("/general/platform/dzim/shell/shop_msgread_update.bin", read);
        return chats;
    }
}
