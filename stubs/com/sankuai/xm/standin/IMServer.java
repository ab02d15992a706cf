package com.sankuai.xm.standin;

import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.login.proto.PLoginByPassport;
import com.sankuai.xm.login.proto.PLoginByPassportRes;
import com.sankuai.xm.login.proto.PLoginByUid;
import com.sankuai.xm.login.proto.PLoginByUidRes;
import com.sankuai.xm.proto.im.PIMAckGroupMsgs;
import com.sankuai.xm.proto.im.PIMAckMsgs;
import com.sankuai.xm.proto.im.PIMCancelMsg;
import com.sankuai.xm.proto.im.PIMCancelMsgRes;
import com.sankuai.xm.proto.im.PIMSendGroupMsg;
import com.sankuai.xm.proto.im.PIMSendGroupMsgRes;
import com.sankuai.xm.proto.im.PIMSendMsg;
import com.sankuai.xm.proto.im.PIMSendMsgRes;
import com.sankuai.xm.proto.im.PIMSyncRead;
import com.sankuai.xm.proto.im.PIMSyncReadItem;
import com.sankuai.xm.proto.im.ProtoIMIds;
import com.sankuai.xm.proto.login.PExchangeRes;
import com.sankuai.xm.proto.msgbox.PMsgHistoryRes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the IM server (its long-connection access point and message box), which is not
 * here: a loopback TCP server that speaks the SDK's own packets as its proto classes encode them.
 * It keeps accounts (passport, password, uid), the signed-in connections of each uid (its
 * sessions), and every message with a server id and time. A message one client sends is answered
 * to it, delivered to the receiver's (or group members') connections and to the sender's other
 * connections, and kept for the receiver until acknowledged; what the receiver did not get online
 * it pulls from the message box after its next sign-in (offline pull). A recall of a kept message
 * by its sender goes to the receiver the same way. Read state a client sends goes to the same
 * user's other connections and is kept, for the user's clients to pull after sign-in. The SDK
 * keeps ports in a short, so the server listens on a port below 32768. Its message box answers
 * over HTTP (on its own loopback port): a chat's kept messages older than a time or a message id,
 * newest first (history); the 1:1 and group messages kept for a uid (offline); the read state kept
 * for a uid since a time; and it keeps the push token each signed-in uid sets (or deletes) there.
 * Its user directory answers a signed-in uid with the cards (name, avatar) of the accounts asked for;
 * a chat a signed-in uid removes leaves that uid's chat list (its messages stay). Its file server
 * keeps the files clients upload under their paths (pictures and voice mails on their own servers)
 * and hands one to a signed-in uid that asks for it. An administrator binds a uid's account to a
 * corporation or unbinds it: its signed-in connections hear the notice.
 * Its group directory gives a signed-in uid the info (name, description) and members of the groups
 * a test seeds, and lets a member who does not own a group leave it; its public-account directory
 * gives a signed-in uid the accounts it follows and an account's menu, and keeps the menu items
 * users tap. A receiver's read receipt for a 1:1 message goes to the message's sender and the
 * receiver's other connections, and the sender can ask over HTTP how many have read it.
 */
public class IMServer {

    /**
     * A reader's read receipt for a 1:1 message it got (URI_IM_RECEIPT_MSG): the message's uuid,
     * the reader (fromUid), the message's sender (toUid), its server id and time, and the reader's
     * device; the group receipt's layout without the group.
     */
    public static final class ReceiptMsg extends com.sankuai.xm.protobase.ProtoPacket {
        public String msgUuid = "";
        public long fromUid;
        public long toUid;
        public long msgId;
        public long cts;
        public byte deviceType;

        @Override
        public byte[] marshall() {
            setUri(ProtoIMIds.URI_IM_RECEIPT_MSG);
            pushString16(msgUuid);
            pushInt64(fromUid);
            pushInt64(toUid);
            pushInt64(msgId);
            pushInt64(cts);
            pushByte(deviceType);
            return super.marshall();
        }

        @Override
        public void unmarshall(byte[] buf) {
            super.unmarshall(buf);
            msgUuid = popString16();
            fromUid = popInt64();
            toUid = popInt64();
            msgId = popInt64();
            cts = popInt64();
            deviceType = popByte();
        }
    }

    /** A kept message: who may still have to get it, and the packet they get. */
    public static final class Stored {
        public final long msgId;
        public final long from;
        public final long to;
        public final boolean group;
        public final byte[] packet;
        final Set<Long> pending = ConcurrentHashMap.newKeySet();

        Stored(long msgId, long from, long to, boolean group, byte[] packet) {
            this.msgId = msgId;
            this.from = from;
            this.to = to;
            this.group = group;
            this.packet = packet;
        }
    }

    private final class Account {
        final long uid;
        final String password;
        /** The cookie of each device's sign-in: one device signing in leaves the others signed in. */
        final Set<String> cookies = ConcurrentHashMap.newKeySet();
        /** What the device of the last sign-in told of itself; the next sign-in hears it. */
        volatile String lastDeviceData = "";
        /** The account's card: its name (the passport until one is given) and avatar. */
        volatile String name;
        volatile String avatarUrl = "";

        Account(long uid, String password) {
            this.uid = uid;
            this.password = password;
        }
    }

    private final class Conn {
        final Socket socket;
        volatile long uid;

        Conn(Socket socket) {
            this.socket = socket;
        }

        synchronized void write(byte[] packet) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<Long, List<Long>> groups = new ConcurrentHashMap<>();
    /** Each group's name and description, and when it was seeded (its members joined in their order after that). */
    private final Map<Long, String[]> groupInfos = new ConcurrentHashMap<>();
    private final Map<Long, Long> groupCreated = new ConcurrentHashMap<>();
    private final Map<Long, String> pushTokens = new ConcurrentHashMap<>();
    private final List<Conn> connections = new CopyOnWriteArrayList<>();
    private final List<Stored> messages = new CopyOnWriteArrayList<>();
    /** The uids that sent a read receipt for each message id. */
    private final Map<Long, Set<Long>> readers = new ConcurrentHashMap<>();
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    /** Each uid's read state as its clients sent it: the item packets, by chat, with the time they came. */
    private final Map<Long, Map<String, long[]>> readTimes = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, byte[]>> readItems = new ConcurrentHashMap<>();
    private final AtomicLong nextMsgId = new AtomicLong(1000);
    private final AtomicLong lastCts = new AtomicLong();
    /** The offline pulls (1:1 or group) answered so far. */
    private final AtomicInteger offlineAnswers = new AtomicInteger();
    private ServerSocket server;
    private HttpServer http;
    private final Map<Long, Set<Long>> removedChats = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The public accounts by uid: name, and whether a system account (kept, not subscribed, by a user). */
    private final Map<Long, String> pubNames = new ConcurrentHashMap<>();
    private final Set<Long> sysPubs = ConcurrentHashMap.newKeySet();
    /** The accounts each uid follows, in the order it came to, with its star (a kept system account's). */
    private final Map<Long, Map<Long, Integer>> follows = new ConcurrentHashMap<>();
    /** Each uid's follow list version: one more at each change. */
    private final Map<Long, AtomicLong> followVersions = new ConcurrentHashMap<>();
    /** Each public account's menu items (type, name, value), and the items users tapped ("uid:pub:value"). */
    private final Map<Long, List<String[]>> pubMenus = new ConcurrentHashMap<>();
    private final List<String> menuClicks = new CopyOnWriteArrayList<>();

    public IMServer start() throws IOException {
        for (int port = 20000 + (int) (Math.random() * 10000); ; port++) {
            try {
                server = new ServerSocket(port, 16, InetAddress.getLoopbackAddress());
                break;
            } catch (IOException inUse) {
                if (port > 32000) {
                    throw inUse;
                }
            }
        }
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Conn conn = new Conn(server.accept());
                    connections.add(conn);
                    Thread reader = new Thread(() -> read(conn), "IMServer-conn");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "IMServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 16);
        http.createContext("/msg/api/chat/v1/history/", this::onHistory);
        http.createContext("/token/api/v1/", this::onToken);
        http.createContext("/msg/api/chat/v1/offline/1v1", exchange -> onOffline(exchange, false));
        http.createContext("/msg/api/chat/v1/offline/group", exchange -> onOffline(exchange, true));
        http.createContext("/read/api/v1/chats", this::onOfflineSyncRead);
        http.createContext("/uinfo/api/v1/user/get", this::onUserGet);
        http.createContext("/msg/api/chat/v1/remove/chatlist", this::onRemoveChat);
        http.createContext("/xs/file/v1/", this::onFile);
        http.createContext("/dxlvs/open/v1/lgservers", this::onLvs);
        http.createContext("/xs/image/v1/", this::onImage);
        http.createContext("/xs/audio/v1/", this::onImage);
        http.createContext("/ginfo/api/v1/get", this::onGroupInfoGet);
        http.createContext("/ginfo/api/v1/occupant/members", this::onGroupMembersGet);
        http.createContext("/ginfo/api/v1/occupant/exit", this::onGroupExit);
        http.createContext("/pubinfo/pub/sublist", exchange -> onFollowList(exchange, false));
        http.createContext("/pubinfo/pub/storelist", exchange -> onFollowList(exchange, true));
        http.createContext("/pubinfo/menu/get", this::onPubMenuGet);
        http.createContext("/pubinfo/menu/click", this::onPubMenuClick);
        http.createContext("/receipt/api/v1/count", this::onReceiptCount);
        http.start();
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The message box's HTTP port (history). */
    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        try {
            server.close();
        } catch (IOException ignored) {
            // closed already
        }
        for (Conn conn : connections) {
            conn.close();
        }
    }

    /** An account that may sign in by passport and password. */
    public IMServer addUser(String passport, String password, long uid) {
        Account account = new Account(uid, password);
        account.name = passport;
        accounts.put(passport, account);
        return this;
    }

    /** The card the user directory gives of the account of uid. */
    public IMServer setCard(long uid, String name, String avatarUrl) {
        Account account = byUid(uid);
        account.name = name;
        account.avatarUrl = avatarUrl;
        return this;
    }

    public IMServer addGroup(long gid, Long... members) {
        groups.put(gid, new CopyOnWriteArrayList<>(java.util.Arrays.asList(members)));
        groupCreated.put(gid, System.currentTimeMillis());
        return this;
    }

    /** The group's members now, in the order they joined (the owner first). */
    public List<Long> groupMembers(long gid) {
        return groups.getOrDefault(gid, Collections.emptyList());
    }

    /** The group's name and description, as its group-info query gives them. */
    public IMServer setGroupInfo(long gid, String name, String info) {
        groupInfos.put(gid, new String[] {name, info});
        return this;
    }

    /** A public account; a system account is kept by its users, the others subscribed to. */
    public IMServer addPubAccount(long pubUid, String name, boolean system) {
        pubNames.put(pubUid, name);
        if (system) {
            sysPubs.add(pubUid);
        }
        return this;
    }

    /** uid subscribes to a public account (keeps it, with its star, when a system account). */
    public IMServer follow(long uid, long pubUid, int star) {
        follows.computeIfAbsent(uid, k -> Collections.synchronizedMap(new LinkedHashMap<>())).put(pubUid, star);
        followVersions.computeIfAbsent(uid, k -> new AtomicLong()).incrementAndGet();
        return this;
    }

    /** An item of the public account's menu: its type (a plain item's value is sent back when tapped). */
    public IMServer addPubMenuItem(long pubUid, String type, String name, String value) {
        pubMenus.computeIfAbsent(pubUid, k -> new CopyOnWriteArrayList<>()).add(new String[] {type, name, value});
        return this;
    }

    /** The menu items users tapped, each as "uid:public account:value", in the order they came. */
    public List<String> menuClicks() {
        return menuClicks;
    }

    /** The push token the uid's device set last, or null. */
    public String pushToken(long uid) {
        return pushTokens.get(uid);
    }

    /** The uids signed in now, each as often as it has connections. */
    public List<Long> onlineUids() {
        List<Long> uids = new ArrayList<>();
        for (Conn conn : connections) {
            if (conn.uid != 0) {
                uids.add(conn.uid);
            }
        }
        return uids;
    }

    /** Drops the uid's connections, as the access point going away does: the clients see their link close. */
    public void dropConnections(long uid) {
        for (Conn conn : connections) {
            if (conn.uid == uid) {
                conn.close();
            }
        }
    }

    /**
     * Ends the sessions of uid as the access point does when another takes the account over: each
     * connection gets the kick-off (PKickoff, with the reason) and is no longer signed in; its link
     * stays open, and a new sign-in on it is answered as usual.
     */
    public void kickOff(long uid, int reason) {
        com.sankuai.xm.login.proto.PKickoff kick = new com.sankuai.xm.login.proto.PKickoff();
        kick.uid = uid;
        kick.reason = reason;
        byte[] packet = kick.marshall();
        for (Conn conn : connections) {
            if (conn.uid == uid) {
                conn.uid = 0;
                conn.write(packet);
            }
        }
    }

    /**
     * The uid's account is bound to (bound) or unbound from a corporation, as an administrator does
     * it: each signed-in connection of the uid hears the notice (PCorpBindFinish or
     * PCorpUnbindFinish: the corporation's cid and name, the uid, the time).
     */
    public void corp(final long uid, final int cid, final String cname, final boolean bound) {
        byte[] packet = new com.sankuai.xm.base.proto.protobase.UriHeader() {
            @Override
            public byte[] serialize() {
                setUri(bound ? LoginUris.URI_CORP_BIND : LoginUris.URI_CORP_UNBIND);
                writeInt(cid);
                writeString(cname);
                writeLong(uid);
                writeLong(System.currentTimeMillis());
                return super.serialize();
            }
        }.serialize();
        for (Conn conn : connections) {
            if (conn.uid == uid) {
                conn.write(packet);
            }
        }
    }

    public List<Stored> messages() {
        return Collections.unmodifiableList(messages);
    }

    /** Whether uid has acknowledged the message. */
    public boolean delivered(long msgId, long uid) {
        for (Stored s : messages) {
            if (s.msgId == msgId) {
                return !s.pending.contains(uid);
            }
        }
        return false;
    }

    /** Every packet the clients sent, in order. */
    public List<byte[]> received() {
        return Collections.unmodifiableList(received);
    }

    private void read(Conn conn) {
        try {
            DataInputStream in = new DataInputStream(conn.socket.getInputStream());
            while (true) {
                int len = in.readInt();
                byte[] frame = new byte[len];
                ByteBuffer.wrap(frame).putInt(len);
                in.readFully(frame, 4, len - 4);
                received.add(frame);
                onPacket(conn, ByteBuffer.wrap(frame).getInt(4), frame);
            }
        } catch (IOException closed) {
            conn.close();
        }
    }

    private void onPacket(Conn conn, int uri, byte[] frame) {
        switch (uri) {
            case LoginUris.URI_LVS_REQ: {
                // the address service: this access point, to a client looking for one
                com.sankuai.xm.login.proto.PLvsReq req = new com.sankuai.xm.login.proto.PLvsReq();
                req.unmarshall(frame);
                com.sankuai.xm.login.proto.PLvsRes res = new com.sankuai.xm.login.proto.PLvsRes();
                if (req.count > 0) {
                    com.sankuai.xm.login.proto.PAddr addr = new com.sankuai.xm.login.proto.PAddr();
                    addr.ip = ByteBuffer.wrap(server.getInetAddress().getAddress()).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
                    addr.port = (short) getPort();
                    res.addrs.add(addr);
                }
                conn.write(res.marshall());
                break;
            }
            case LoginUris.URI_PEXCHANGREQ: {
                PExchangeRes res = new PExchangeRes();
                res.rescode = 0;
                res.isencryed = 0;
                conn.write(res.marshall());
                break;
            }
            case LoginUris.URI_LOGIN_BY_PASSPORT: {
                PLoginByPassport req = new PLoginByPassport();
                req.unmarshall(frame);
                Account account = accounts.get(req.passport);
                PLoginByPassportRes res = new PLoginByPassportRes();
                res.lastDeviceData = "";
                if (account == null || !account.password.equals(req.password)) {
                    res.resCode = 1;
                    res.cookie = "";
                    conn.write(res.marshall());
                    break;
                }
                res.resCode = 0;
                res.uid = account.uid;
                res.cookie = UUID.randomUUID().toString();
                res.lastDeviceData = account.lastDeviceData;
                account.lastDeviceData = req.deviceData == null ? "" : req.deviceData;
                account.cookies.add(res.cookie);
                signIn(conn, account.uid, res.marshall());
                break;
            }
            case LoginUris.URI_LOGIN_BY_UID: {
                PLoginByUid req = new PLoginByUid();
                req.unmarshall(frame);
                Account account = byUid(req.uid);
                PLoginByUidRes res = new PLoginByUidRes();
                res.lastDeviceData = "";
                res.uid = req.uid;
                if (!signedIn(account, req.cookie)) {
                    res.resCode = 1;
                    res.cookie = "";
                    conn.write(res.marshall());
                    break;
                }
                res.resCode = 0;
                res.cookie = req.cookie;
                signIn(conn, account.uid, res.marshall());
                break;
            }
            case LoginUris.URI_LOGOUT:
                conn.uid = 0;
                break;
            case ProtoIMIds.URI_IM_SEND_MSG:
                if (conn.uid != 0) {
                    onSendMsg(conn, frame);
                }
                break;
            case ProtoIMIds.URI_IM_SEND_GROUP_MSG:
                if (conn.uid != 0) {
                    onSendGroupMsg(conn, frame);
                }
                break;
            case ProtoIMIds.URI_IM_CANCEL_MSG:
                if (conn.uid != 0) {
                    onCancelMsg(conn, frame);
                }
                break;
            case ProtoIMIds.URI_IM_ACK_MSGS: {
                PIMAckMsgs ack = new PIMAckMsgs();
                ack.unmarshall(frame);
                acknowledge(conn.uid, ack.getMsgIds());
                break;
            }
            case ProtoIMIds.URI_IM_ACK_GROUP_MSGS: {
                PIMAckGroupMsgs ack = new PIMAckGroupMsgs();
                ack.unmarshall(frame);
                acknowledge(conn.uid, ack.getMsgIds());
                break;
            }
            case ProtoIMIds.URI_IM_RECEIPT_MSG:
                if (conn.uid != 0) {
                    onReceipt(conn, frame);
                }
                break;
            case ProtoIMIds.URI_IM_SYNC_READ:
                if (conn.uid != 0) {
                    keepReadState(conn.uid, frame);
                    toUser(conn.uid, conn, frame);
                }
                break;
            default:
                break;
        }
    }

    /** Whether the cookie is one a device of the account signed in with. */
    private static boolean signedIn(Account account, String cookie) {
        return account != null && cookie != null && account.cookies.contains(cookie);
    }

    private Account byUid(long uid) {
        for (Account account : accounts.values()) {
            if (account.uid == uid) {
                return account;
            }
        }
        return null;
    }

    /** The machine's time for a message, after the last message's (as the server orders them, no two alike). */
    private long nextCts() {
        return lastCts.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }

    /** Answers the sign-in; what was kept for the uid it pulls from the message box (offline). */
    private void signIn(Conn conn, long uid, byte[] answer) {
        conn.uid = uid;
        conn.write(answer);
    }

    private void onSendMsg(Conn conn, byte[] frame) {
        PIMSendMsg msg = new PIMSendMsg();
        msg.unmarshall(frame);
        short appId = ByteBuffer.wrap(frame).getShort(8);
        long msgId = nextMsgId.incrementAndGet();
        long cts = nextCts();
        PIMSendMsgRes res = new PIMSendMsgRes();
        res.setMsgUuid(msg.getMsgUuid());
        res.setDeviceType(msg.getDeviceType());
        if (msg.getFromUid() != conn.uid || byUid(msg.getToUid()) == null) {
            res.setRescode(1);
            conn.write(res.marshall());
            return;
        }
        msg.setMsgId(msgId);
        msg.setCts(cts);
        msg.setSeqId(msgId);
        msg.setAppId(appId);
        Stored stored = new Stored(msgId, msg.getFromUid(), msg.getToUid(), false, msg.marshall());
        stored.pending.add(msg.getToUid());
        messages.add(stored);
        res.setMsgId(msgId);
        res.setCts(cts);
        res.setRescode(0);
        conn.write(res.marshall());
        toUser(msg.getToUid(), null, stored.packet);
        if (msg.getToUid() != conn.uid) {
            toUser(conn.uid, conn, stored.packet);
        }
    }

    private void onSendGroupMsg(Conn conn, byte[] frame) {
        PIMSendGroupMsg msg = new PIMSendGroupMsg();
        msg.unmarshall(frame);
        short appId = ByteBuffer.wrap(frame).getShort(8);
        List<Long> members = groups.get(msg.getToGuid());
        PIMSendGroupMsgRes res = new PIMSendGroupMsgRes();
        res.setMsgUuid(msg.getMsgUuid());
        res.setDeviceType(msg.getDeviceType());
        if (members == null || !members.contains(conn.uid) || msg.getFromUid() != conn.uid) {
            res.setRescode(1);
            conn.write(res.marshall());
            return;
        }
        long msgId = nextMsgId.incrementAndGet();
        long cts = nextCts();
        msg.setMsgId(msgId);
        msg.setCts(cts);
        msg.setSeqId(msgId);
        msg.setAppId(appId);
        Stored stored = new Stored(msgId, msg.getFromUid(), msg.getToGuid(), true, msg.marshall());
        for (Long member : members) {
            if (member != conn.uid) {
                stored.pending.add(member);
            }
        }
        messages.add(stored);
        res.setMsgId(msgId);
        res.setCts(cts);
        res.setSeqId(msgId);
        res.setRescode(0);
        conn.write(res.marshall());
        for (Long member : members) {
            toUser(member, conn, stored.packet);
        }
    }

    /**
     * History of one chat between users ("bs": [{"b": peer, "g": 0}]) for the signed-in uid ("u",
     * with its cookie in the "ck" header): the messages older than "ts" (a time) or "id" (a message
     * id), newest first, at most "lm", each as its send packet in one PMsgHistoryRes.
     */
    private void onHistory(HttpExchange exchange) throws IOException {
        int rescode = 0;
        JSONObject answer = new JSONObject();
        try {
            JSONObject req = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            long uid = req.getLong("u");
            Account account = byUid(uid);
            JSONObject chat = req.getJSONArray("bs").getJSONObject(0);
            if (!signedIn(account, exchange.getRequestHeaders().getFirst("ck"))
                    || chat.getInt("g") != 0) {
                rescode = 1;
            } else {
                long peer = chat.getLong("b");
                long ts = req.optLong("ts", 0);
                long id = req.optLong("id", Long.MAX_VALUE);
                int limit = req.getInt("lm");
                List<byte[]> found = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0 && found.size() < limit; i--) {
                    Stored m = messages.get(i);
                    if (m.group || ByteBuffer.wrap(m.packet).getInt(4) != ProtoIMIds.URI_IM_SEND_MSG) {
                        continue;
                    }
                    PIMSendMsg msg = new PIMSendMsg();
                    msg.unmarshall(m.packet);
                    boolean ofChat = (m.from == uid && m.to == peer) || (m.from == peer && m.to == uid);
                    if (ofChat && (ts == 0 || msg.getCts() < ts) && m.msgId < id) {
                        found.add(m.packet);
                    }
                }
                PMsgHistoryRes res = new PMsgHistoryRes();
                res.setUid(uid);
                res.setMsgs(found.toArray(new byte[0][]));
                answer.put("data", new JSONObject().put("res",
                        new JSONArray().put(android.util.Base64.encodeToString(res.marshall(), android.util.Base64.NO_WRAP))));
            }
        } catch (Exception e) {
            rescode = 1;
        }
        try {
            answer(exchange, answer.put("rescode", rescode).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The offline pull of a signed-in uid ("u", its cookie in "ck"): the 1:1 (or group) packets
     * kept for it and not yet acknowledged, oldest first, from offset "os", at most "lm", in one
     * PMsgHistoryRes; "next" is the offset of the rest, 0 when none is left.
     */
    private void onOffline(HttpExchange exchange, boolean group) throws IOException {
        int rescode = 0;
        JSONObject answer = new JSONObject();
        try {
            JSONObject req = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            long uid = req.getLong("u");
            Account account = byUid(uid);
            if (!signedIn(account, exchange.getRequestHeaders().getFirst("ck"))) {
                rescode = 1;
            } else {
                List<byte[]> kept = new ArrayList<>();
                for (Stored m : messages) {
                    if (m.group == group && m.pending.contains(uid)) {
                        kept.add(m.packet);
                    }
                }
                int offset = Math.min(req.optInt("os", 0), kept.size());
                int end = Math.min(kept.size(), offset + req.getInt("lm"));
                PMsgHistoryRes res = new PMsgHistoryRes();
                res.setUid(uid);
                res.setMsgs(kept.subList(offset, end).toArray(new byte[0][]));
                JSONArray pages = new JSONArray();
                if (end > offset) {
                    pages.put(android.util.Base64.encodeToString(res.marshall(), android.util.Base64.NO_WRAP));
                }
                answer.put("data", new JSONObject().put("res", pages).put("next", end < kept.size() ? end : 0));
            }
        } catch (Exception e) {
            rescode = 1;
        }
        try {
            answer(exchange, answer.put("rescode", rescode).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        offlineAnswers.incrementAndGet();
    }

    /** The offline pulls (1:1 or group) answered so far: what is sent after one came online, not in it. */
    public int offlineAnswers() {
        return offlineAnswers.get();
    }

    /** The latest read state of each chat that the uid's clients sent. */
    private void keepReadState(long uid, byte[] frame) {
        PIMSyncRead syncRead = new PIMSyncRead();
        syncRead.unmarshall(frame);
        if (syncRead.getSyncReadItems() == null) {
            return;
        }
        Map<String, long[]> times = readTimes.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
        Map<String, byte[]> items = readItems.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
        for (byte[] data : syncRead.getSyncReadItems()) {
            PIMSyncReadItem item = new PIMSyncReadItem();
            item.unmarshall(data);
            String chat = item.getType() + ":" + item.getChatId() + ":" + item.getPeerAppId();
            times.put(chat, new long[] {System.currentTimeMillis()});
            items.put(chat, data);
        }
    }

    /**
     * The read state of a signed-in uid ("u" and "ck" in the headers) kept since "ts" (server
     * time), as one PIMSyncRead in "sync_data"; no "sync_data" when there is none.
     */
    private void onOfflineSyncRead(HttpExchange exchange) throws IOException {
        int rescode = 0;
        JSONObject answer = new JSONObject();
        try {
            JSONObject req = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            long uid = Long.parseLong(exchange.getRequestHeaders().getFirst("u"));
            Account account = byUid(uid);
            if (!signedIn(account, exchange.getRequestHeaders().getFirst("ck"))) {
                rescode = 1;
            } else {
                long since = req.optLong("ts", 0);
                List<byte[]> found = new ArrayList<>();
                Map<String, long[]> times = readTimes.getOrDefault(uid, Collections.emptyMap());
                for (Map.Entry<String, byte[]> e : readItems.getOrDefault(uid, Collections.emptyMap()).entrySet()) {
                    if (times.get(e.getKey())[0] > since) {
                        found.add(e.getValue());
                    }
                }
                JSONObject data = new JSONObject();
                if (!found.isEmpty()) {
                    PIMSyncRead syncRead = new PIMSyncRead();
                    syncRead.setSyncReadItems(found.toArray(new byte[0][]));
                    data.put("sync_data", android.util.Base64.encodeToString(syncRead.marshall(), android.util.Base64.NO_WRAP));
                }
                answer.put("data", data);
            }
        } catch (Exception e) {
            rescode = 1;
        }
        try {
            answer(exchange, answer.put("rescode", rescode).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** A signed-in uid ("u" with its cookie in "ck") sets ("tk") or deletes its device's push token. */
    private void onToken(HttpExchange exchange) throws IOException {
        int rescode = 1;
        try {
            JSONObject req = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            long uid = req.getLong("u");
            Account account = byUid(uid);
            if (signedIn(account, exchange.getRequestHeaders().getFirst("ck"))) {
                if (exchange.getRequestURI().getPath().endsWith("/set")) {
                    pushTokens.put(uid, req.getString("tk"));
                } else {
                    pushTokens.remove(uid);
                }
                rescode = 0;
            }
        } catch (Exception e) {
            rescode = 1;
        }
        answer(exchange, "{\"rescode\":" + rescode + "}");
    }

    /** The chats (peer uid or group id) uid removed from its chat list. */
    public Set<Long> removedChats(long uid) {
        return removedChats.getOrDefault(uid, Collections.emptySet());
    }

    /** A signed-in uid ("u" with its cookie in "ck") removes the chat "b"."u" from its chat list. */
    private void onRemoveChat(HttpExchange exchange) throws IOException {
        int rescode = 1;
        try {
            JSONObject req = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            long uid = req.getLong("u");
            if (signedIn(byUid(uid), exchange.getRequestHeaders().getFirst("ck"))) {
                removedChats.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(req.getJSONObject("b").getLong("u"));
                rescode = 0;
            }
        } catch (Exception e) {
            rescode = 1;
        }
        answer(exchange, "{\"rescode\":" + rescode + "}");
    }

    /** A signed-in uid ("u", "ck") asks for the cards of the uids in "ul"; an unknown uid has none. */
    private void onUserGet(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        int rescode = 1;
        try {
            Account asker = byUid(Long.parseLong(exchange.getRequestHeaders().getFirst("u")));
            if (signedIn(asker, exchange.getRequestHeaders().getFirst("ck"))) {
                org.json.JSONArray uids = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next())
                        .getJSONArray("ul");
                org.json.JSONArray data = new org.json.JSONArray();
                for (int i = 0; i < uids.length(); i++) {
                    Account account = byUid(uids.getLong(i));
                    if (account != null) {
                        data.put(new JSONObject().put("uid", account.uid).put("name", account.name)
                                .put("avatarUrl", account.avatarUrl).put("status", 0).put("type", 1));
                    }
                }
                answer.put("data", data);
                rescode = 0;
            }
        } catch (Exception e) {
            rescode = 1;
        }
        try {
            answer(exchange, answer.put("rescode", rescode).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * A signed-in uid ("u", "ck") asks for the info of the groups in "gul": each seeded group's id,
     * name, description, times and status (1, in being); a group not seeded has none.
     */
    private void onGroupInfoGet(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        int rescode = 1;
        try {
            if (signedIn(byUid(Long.parseLong(exchange.getRequestHeaders().getFirst("u"))), exchange.getRequestHeaders().getFirst("ck"))) {
                org.json.JSONArray gids = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next())
                        .getJSONArray("gul");
                org.json.JSONArray data = new org.json.JSONArray();
                for (int i = 0; i < gids.length(); i++) {
                    long gid = gids.getLong(i);
                    if (groups.containsKey(gid)) {
                        String[] info = groupInfos.getOrDefault(gid, new String[] {"", ""});
                        data.put(new JSONObject().put("id", gid).put("name", info[0]).put("info", info[1])
                                .put("avatarUrl", "").put("cts", groupCreated.get(gid)).put("uts", groupCreated.get(gid))
                                .put("status", 1).put("cid", 0));
                    }
                }
                answer.put("data", data);
                rescode = 0;
            }
        } catch (Exception e) {
            rescode = 1;
        }
        try {
            answer(exchange, answer.put("rescode", rescode).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * A signed-in uid ("u", "ck") asks for the members of group "g": each member by uid, with its join
     * time (in seeded order) and role (the first seeded member owns the group); the version is the
     * member count. A group not seeded is answered with no members object.
     */
    private void onGroupMembersGet(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        int rescode = 1;
        try {
            if (signedIn(byUid(Long.parseLong(exchange.getRequestHeaders().getFirst("u"))), exchange.getRequestHeaders().getFirst("ck"))) {
                long gid = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()).getLong("g");
                List<Long> members = groups.get(gid);
                JSONObject data = new JSONObject();
                if (members != null) {
                    JSONObject byUid = new JSONObject();
                    for (int i = 0; i < members.size(); i++) {
                        byUid.put(Long.toString(members.get(i)), new JSONObject()
                                .put("jts", groupCreated.get(gid) + i).put("role", i == 0 ? "owner" : "participant"));
                    }
                    data.put("members", byUid).put("ver", Integer.toString(members.size()));
                }
                answer.put("data", data);
                rescode = 0;
            }
        } catch (Exception e) {
            rescode = 1;
        }
        try {
            answer(exchange, answer.put("rescode", rescode).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * A signed-in uid ("u", "ck") asks for the public accounts it subscribed to (or, for the system
     * list, the system accounts it keeps, with their star): the list's version ("ver") and, unless
     * the version it holds ("v") is that one, the accounts ("sub": uid and name) in the order followed.
     */
    private void onFollowList(HttpExchange exchange, boolean system) throws IOException {
        JSONObject answer = new JSONObject();
        int rescode = 1;
        try {
            long uid = Long.parseLong(exchange.getRequestHeaders().getFirst("u"));
            if (signedIn(byUid(uid), exchange.getRequestHeaders().getFirst("ck"))) {
                JSONObject req = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                String ver = Long.toString(followVersions.computeIfAbsent(uid, k -> new AtomicLong()).get());
                JSONObject data = new JSONObject().put("ver", ver);
                if (!ver.equals(req.optString("v", null))) {
                    JSONArray sub = new JSONArray();
                    Map<Long, Integer> followed = follows.getOrDefault(uid, Collections.emptyMap());
                    synchronized (followed) {
                        for (Map.Entry<Long, Integer> e : followed.entrySet()) {
                            if (sysPubs.contains(e.getKey()) == system) {
                                JSONObject item = new JSONObject().put("uid", e.getKey()).put("name", pubNames.get(e.getKey()));
                                sub.put(system ? item.put("star", e.getValue()) : item);
                            }
                        }
                    }
                    data.put("sub", sub);
                }
                answer.put("data", data);
                rescode = 0;
            }
        } catch (Exception e) {
            rescode = 1;
        }
        try {
            answer(exchange, answer.put("rescode", rescode).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * A signed-in uid ("u", "ck") asks for the menu of public account "u" (in the body): its items
     * as the menu array ("menu": type, name, value each); no "menu" for an account without one.
     */
    private void onPubMenuGet(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        int rescode = 1;
        try {
            if (signedIn(byUid(Long.parseLong(exchange.getRequestHeaders().getFirst("u"))), exchange.getRequestHeaders().getFirst("ck"))) {
                long pubUid = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()).getLong("u");
                JSONObject data = new JSONObject();
                List<String[]> items = pubMenus.get(pubUid);
                if (items != null) {
                    JSONArray menu = new JSONArray();
                    for (String[] item : items) {
                        menu.put(new JSONObject().put("type", item[0]).put("name", item[1]).put("value", item[2]));
                    }
                    data.put("menu", menu);
                }
                answer.put("data", data);
                rescode = 0;
            }
        } catch (Exception e) {
            rescode = 1;
        }
        try {
            answer(exchange, answer.put("rescode", rescode).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** A signed-in uid ("u", "ck") taps the item of public account "su" whose value is "ac"; an item the menu lacks is refused. */
    private void onPubMenuClick(HttpExchange exchange) throws IOException {
        int rescode = 1;
        try {
            long uid = Long.parseLong(exchange.getRequestHeaders().getFirst("u"));
            if (signedIn(byUid(uid), exchange.getRequestHeaders().getFirst("ck"))) {
                JSONObject req = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                long pubUid = req.getLong("su");
                String action = req.getString("ac");
                for (String[] item : pubMenus.getOrDefault(pubUid, Collections.emptyList())) {
                    if (!"menu".equals(item[0]) && action.equals(item[2])) {
                        menuClicks.add(uid + ":" + pubUid + ":" + action);
                        rescode = 0;
                    }
                }
            }
        } catch (Exception e) {
            rescode = 1;
        }
        answer(exchange, "{\"rescode\":" + rescode + "}");
    }

    /**
     * A signed-in uid ("u", "ck") leaves group "g": a member who does not own it (the owner hands the
     * group on or dismisses it instead); anyone else is refused.
     */
    private void onGroupExit(HttpExchange exchange) throws IOException {
        int rescode = 1;
        try {
            long uid = Long.parseLong(exchange.getRequestHeaders().getFirst("u"));
            if (signedIn(byUid(uid), exchange.getRequestHeaders().getFirst("ck"))) {
                long gid = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()).getLong("g");
                List<Long> members = groups.get(gid);
                if (members != null && members.indexOf(uid) > 0) {
                    members.remove(Long.valueOf(uid));
                    rescode = 0;
                }
            }
        } catch (Exception e) {
            rescode = 1;
        }
        answer(exchange, "{\"rescode\":" + rescode + "}");
    }

    /** A client (the peer) puts a file on the file server, under its path ("/xs/file/v1/NAME"). */
    public IMServer uploadFile(String path, byte[] content) {
        files.put(path, content);
        return this;
    }

    /** The file kept under the path, or null. */
    public byte[] file(String path) {
        return files.get(path);
    }

    /**
     * The picture and voice servers: a signed-in uid ("u", "ck") puts a picture (named by "name")
     * or a voice mail and is told its address, under which the file server hands it out (a picture
     * as thumbnail, big and original alike); anything else goes as on the file server.
     */
    private void onImage(HttpExchange exchange) throws IOException {
        if (!"PUT".equals(exchange.getRequestMethod())) {
            onFile(exchange);
            return;
        }
        onPut(exchange, exchange.getHttpContext().getPath());
    }

    /** A signed-in uid puts a file (named by "name") under the folder, and is told its address. */
    private void onPut(HttpExchange exchange, String folder) throws IOException {
        int rescode = 1;
        JSONObject answer = new JSONObject();
        try {
            Account asker = byUid(Long.parseLong(exchange.getRequestHeaders().getFirst("u")));
            if (signedIn(asker, exchange.getRequestHeaders().getFirst("ck"))) {
                String path = folder + nextMsgId.incrementAndGet() + "_" + exchange.getRequestHeaders().getFirst("name");
                java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = exchange.getRequestBody().read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                files.put(path, body.toByteArray());
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
                answer.put("data", new JSONObject().put("url", url).put("thumb_url", url).put("big_url", url)
                        .put("token", UUID.randomUUID().toString()));
                rescode = 0;
            }
        } catch (Exception e) {
            rescode = 1;
        }
        try {
            answer(exchange, answer.put("rescode", rescode).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** A file kept under the path asked for, to a signed-in uid; 404 for none, 403 for no sign-in (a PUT keeps one). */
    private void onFile(HttpExchange exchange) throws IOException {
        if ("PUT".equals(exchange.getRequestMethod())) {
            onPut(exchange, "/xs/file/v1/");
            return;
        }
        int code;
        byte[] body = new byte[0];
        Account asker = null;
        try {
            asker = byUid(Long.parseLong(exchange.getRequestHeaders().getFirst("u")));
        } catch (NumberFormatException | NullPointerException e) {
            // no uid: not signed in
        }
        if (!signedIn(asker, exchange.getRequestHeaders().getFirst("ck"))) {
            code = 403;
        } else if (files.containsKey(exchange.getRequestURI().getPath())) {
            code = 200;
            body = files.get(exchange.getRequestURI().getPath());
        } else {
            code = 404;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /**
     * The address service: the access points a client may sign in at ("cnt" of them at most), each
     * as the SDK's login address packet (ip with its first part in the low byte, then the port).
     */
    private void onLvs(HttpExchange exchange) throws IOException {
        int rescode = 1;
        JSONArray res = new JSONArray();
        try {
            JSONObject req = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            byte[] ip = server.getInetAddress().getAddress();
            if (req.getInt("cnt") > 0) {
                com.sankuai.xm.protobase.ProtoPacket addr = new com.sankuai.xm.protobase.ProtoPacket(0);
                addr.pushInt(ByteBuffer.wrap(ip).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
                addr.pushShort((short) getPort());
                res.put(android.util.Base64.encodeToString(addr.marshall(), android.util.Base64.NO_WRAP));
            }
            rescode = 0;
        } catch (Exception e) {
            rescode = 1;
        }
        try {
            answer(exchange, new JSONObject().put("rescode", rescode).put("data", new JSONObject().put("res", res)).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Only the sender recalls, and only a message the server keeps; the receiver is told. */
    private void onCancelMsg(Conn conn, byte[] frame) {
        PIMCancelMsg msg = new PIMCancelMsg();
        msg.unmarshall(frame);
        Stored original = null;
        for (Stored s : messages) {
            if (s.msgId == msg.getMsgId() && !s.group) {
                original = s;
            }
        }
        PIMCancelMsgRes res = new PIMCancelMsgRes();
        res.setMsgUuid(msg.getMsgUuid());
        res.setMsgId(msg.getMsgId());
        res.setDeviceType(msg.getDeviceType());
        res.setCts(System.currentTimeMillis());
        if (original == null || original.from != conn.uid || msg.getFromUid() != conn.uid) {
            res.setResCode(1);
            conn.write(res.marshall());
            return;
        }
        msg.setCts(res.getCts());
        msg.setAppId(ByteBuffer.wrap(frame).getShort(8));
        Stored recall = new Stored(original.msgId, original.from, original.to, false, msg.marshall());
        recall.pending.add(original.to);
        original.pending.remove(original.to);
        messages.add(recall);
        res.setResCode(0);
        conn.write(res.marshall());
        toUser(original.to, null, recall.packet);
    }

    private void acknowledge(long uid, long[] msgIds) {
        if (msgIds == null) {
            return;
        }
        Map<Long, Boolean> ids = new LinkedHashMap<>();
        for (long id : msgIds) {
            ids.put(id, true);
        }
        for (Stored s : messages) {
            if (ids.containsKey(s.msgId)) {
                s.pending.remove(uid);
            }
        }
    }

    /**
     * The receiver of a kept 1:1 message read it: the message's sender (fromUid: the reader) and the
     * reader's other connections get the receipt (URI_IM_RECEIPT_MSG_RES), and the reader counts.
     */
    private void onReceipt(Conn conn, byte[] frame) {
        ReceiptMsg receipt = new ReceiptMsg();
        receipt.unmarshall(frame);
        Stored stored = stored(receipt.msgId);
        if (stored == null || stored.group || stored.to != conn.uid) {
            return;
        }
        readers.computeIfAbsent(stored.msgId, k -> ConcurrentHashMap.newKeySet()).add(conn.uid);
        PIMSendMsg msg = new PIMSendMsg();
        msg.unmarshall(stored.packet);
        com.sankuai.xm.proto.im.PIMReceiptMsgRes res = new com.sankuai.xm.proto.im.PIMReceiptMsgRes();
        res.setMsgUuid(msg.getMsgUuid());
        res.setMsgId(stored.msgId);
        res.setCts(System.currentTimeMillis());
        res.setDeviceType(receipt.deviceType);
        res.setFromUid(conn.uid);
        res.setAppId(ByteBuffer.wrap(frame).getShort(8));
        byte[] packet = res.marshall();
        toUser(stored.from, null, packet);
        toUser(conn.uid, conn, packet);
    }

    private Stored stored(long msgId) {
        for (Stored m : messages) {
            if (m.msgId == msgId) {
                return m;
            }
        }
        return null;
    }

    /**
     * A signed-in uid ("u", "ck") asks how many received its message "mid" (total_count) and how many
     * of them sent a read receipt (receipt_count).
     */
    private void onReceiptCount(HttpExchange exchange) throws IOException {
        int rescode = 1;
        JSONObject answer = new JSONObject();
        try {
            JSONObject req = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            long uid = Long.parseLong(exchange.getRequestHeaders().getFirst("u"));
            Stored stored = stored(req.getLong("mid"));
            if (signedIn(byUid(uid), exchange.getRequestHeaders().getFirst("ck")) && stored != null && stored.from == uid) {
                int total = stored.group ? groups.getOrDefault(stored.to, Collections.<Long>emptyList()).size() - 1 : 1;
                answer.put("data", new JSONObject().put("total_count", total)
                        .put("receipt_count", readers.getOrDefault(stored.msgId, Collections.<Long>emptySet()).size()));
                rescode = 0;
            }
        } catch (Exception e) {
            rescode = 1;
        }
        try {
            answer(exchange, answer.put("rescode", rescode).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** The packet to every connection of uid but the one given. */
    private void toUser(long uid, Conn except, byte[] packet) {
        for (Conn conn : connections) {
            if (conn.uid == uid && conn != except) {
                conn.write(packet);
            }
        }
    }
}
