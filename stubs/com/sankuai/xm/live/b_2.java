package com.sankuai.xm.live;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.live.a.a.d;
import com.sankuai.xm.live.connect.ConnectStatus;
import com.sankuai.xm.network.setting.EnvType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the live-room IM SDK (com.sankuai.xm.live, the maker's, absent here), under the
 * names its callers use. There is no live-room server here, so the rooms live in this process:
 * a client connects with an account id and token (or as a guest), joins and leaves rooms by id,
 * counts and lists their members and sends messages into a room it has joined. Results and
 * connection changes reach the listeners on the SDK's own thread, in call order.
 */
public class b_2 {

    /** Connection listener: connected, disconnected and status changes. */
    public interface a {
        void onConnected(long uid, String xsid);

        void onDisconnected(boolean logoff);

        void onStatusChanged(ConnectStatus connectStatus);
    }

    /** The outcome of one request. */
    public interface b<T> {
        void onSuccess(T t);

        void onFailure(int code, String message);
    }

    /** Message listener: messages received and sends that failed. */
    public interface c {
        void onReceiveMessages(List<d> messages);

        void onSendMessageFailure(String msgUuid, int msgRes);
    }

    /** The connection; m() is its state code, 4 while connected. */
    public static class Connection {
        public static final int STATE_DISCONNECTED = 0;
        public static final int STATE_CONNECTED = 4;

        final long uid;
        int state = STATE_CONNECTED;

        Connection(long uid) {
            this.uid = uid;
        }

        public int m() {
            return state;
        }
    }

    public static final int ERR_NOT_CONNECTED = 1265;
    public static final int ERR_NOT_IN_ROOM = 1266;
    public static final int ERR_BAD_ARGUMENT = -1;

    private static b_2 instance;
    /** The rooms: room id to its members' user ids, in joining order. */
    private static final Map<Long, Set<String>> rooms = new HashMap<>();
    private static long nextGuest = 1;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "live-im");
        t.setDaemon(true);
        return t;
    });
    private final List<a> connectListeners = new CopyOnWriteArrayList<>();
    private final List<c> messageListeners = new CopyOnWriteArrayList<>();
    private volatile Connection connection;

    private b_2() {
    }

    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** Sets the SDK up for an app id and environment. */
    public static void a(short appId, EnvType envType, Context context) {
        a();
    }

    public void a(a listener) {
        if (listener != null && !connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }

    public void b(a listener) {
        connectListeners.remove(listener);
    }

    public void a(c listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void b(c listener) {
        messageListeners.remove(listener);
    }

    /** Connects with an account: a numeric user id and a non-empty token, else AUTH_FAILURE. */
    public void a(final String userId, final String token) {
        worker.execute(() -> {
            long uid;
            try {
                uid = Long.parseLong(userId);
            } catch (NumberFormatException e) {
                uid = 0;
            }
            if (uid <= 0 || TextUtils.isEmpty(token)) {
                status(ConnectStatus.AUTH_FAILURE);
                return;
            }
            connect(uid);
        });
    }

    /** Connects as a guest, under a guest id of its own. */
    public void c() {
        worker.execute(() -> {
            long guest;
            synchronized (rooms) {
                guest = -(nextGuest++);
            }
            connect(guest);
        });
    }

    /** Logs out: leaves every room and disconnects. */
    public void d() {
        worker.execute(() -> {
            Connection current = connection;
            if (current == null) {
                return;
            }
            synchronized (rooms) {
                for (Set<String> members : rooms.values()) {
                    members.remove(String.valueOf(current.uid));
                }
            }
            current.state = Connection.STATE_DISCONNECTED;
            connection = null;
            for (a l : connectListeners) {
                l.onDisconnected(true);
            }
            status(ConnectStatus.LOGOFF);
        });
    }

    public Connection b() {
        return connection;
    }

    /** Joins a room; the room is made when its first member joins. */
    public void a(final long roomId, final b<String> callback) {
        worker.execute(() -> {
            Connection current = connection;
            if (current == null) {
                callback.onFailure(ERR_NOT_CONNECTED, "not connected");
                return;
            }
            synchronized (rooms) {
                Set<String> members = rooms.get(roomId);
                if (members == null) {
                    members = new LinkedHashSet<>();
                    rooms.put(roomId, members);
                }
                members.add(String.valueOf(current.uid));
            }
            callback.onSuccess(String.valueOf(roomId));
        });
    }

    /** Leaves a room; 0 when the request is taken. */
    public int b(final long roomId, final b<String> callback) {
        worker.execute(() -> {
            Connection current = connection;
            boolean left;
            synchronized (rooms) {
                Set<String> members = rooms.get(roomId);
                left = current != null && members != null && members.remove(String.valueOf(current.uid));
            }
            if (left) {
                callback.onSuccess(String.valueOf(roomId));
            } else {
                callback.onFailure(current == null ? ERR_NOT_CONNECTED : ERR_NOT_IN_ROOM, "not in room " + roomId);
            }
        });
        return 0;
    }

    /** Lists up to max members of a room; 0 when the request is taken. */
    public int a(final long roomId, final int max, final b<List<com.sankuai.xm.live.room.a.a>> callback) {
        if (max <= 0) {
            return ERR_BAD_ARGUMENT;
        }
        worker.execute(() -> {
            if (connection == null) {
                callback.onFailure(ERR_NOT_CONNECTED, "not connected");
                return;
            }
            List<com.sankuai.xm.live.room.a.a> result = new ArrayList<>();
            synchronized (rooms) {
                Set<String> members = rooms.get(roomId);
                if (members != null) {
                    for (String member : members) {
                        if (result.size() == max) {
                            break;
                        }
                        result.add(new com.sankuai.xm.live.room.a.a(member));
                    }
                }
            }
            callback.onSuccess(result);
        });
        return 0;
    }

    /** Counts a room's members; 0 when the request is taken. */
    public int c(final long roomId, final b<Integer> callback) {
        worker.execute(() -> {
            if (connection == null) {
                callback.onFailure(ERR_NOT_CONNECTED, "not connected");
                return;
            }
            int count;
            synchronized (rooms) {
                Set<String> members = rooms.get(roomId);
                count = members == null ? 0 : members.size();
            }
            callback.onSuccess(count);
        });
        return 0;
    }

    /**
     * Sends a message into its room (d.f). Returns 0 when connected and a member of that room;
     * the room's answer reaches callback.
     */
    public int a(final d message, final d.a callback) {
        Connection current = connection;
        if (current == null) {
            return ERR_NOT_CONNECTED;
        }
        synchronized (rooms) {
            Set<String> members = rooms.get(message.f);
            if (members == null || !members.contains(String.valueOf(current.uid))) {
                return ERR_NOT_IN_ROOM;
            }
        }
        final String uuid = UUID.randomUUID().toString();
        worker.execute(() -> {
            if (callback != null) {
                callback.onSendMessageRes(uuid, 0, System.currentTimeMillis());
            }
        });
        return 0;
    }

    private void connect(long uid) {
        status(ConnectStatus.CONNECTING);
        connection = new Connection(uid);
        String xsid = UUID.randomUUID().toString();
        for (a l : connectListeners) {
            l.onConnected(uid, xsid);
        }
        status(ConnectStatus.CONNECTED);
    }

    private void status(ConnectStatus status) {
        for (a l : connectListeners) {
            l.onStatusChanged(status);
        }
    }
}
