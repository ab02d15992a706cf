/*
 * Static entry point for push subscriptions. init builds and starts one PushConnection, watches
 * PushService status to tell ConnectionListeners when the connected state flips, and registers a
 * fixed command whose payload is re-broadcast inside the app. registerCommands splits a
 * pipe-separated name into PushCommands, hands each to PushService, and files the accepted ones
 * under a fresh id that unregisterById later uses to remove them. Most entry points do nothing, or
 * return -1, when log reporting is disabled for the process, so init must run in an enabled
 * process before commands can reach a connection.
 */
package com.dianping.sharkpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.networklog.NetworkLog;
import com.dianping.networklog.ProcessUtils;
import com.dianping.nvnetwork.NetworkConfig;
import com.dianping.nvnetwork.NetworkSettings;
import com.dianping.nvnetwork.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SharkPushClient {


    public interface ConnectionListener {
        void onConnectionChanged(boolean isConnected);
    }

    /**
     * Created once in init through double-checked locking; volatile lets other threads see the
     * connection only after it is fully built.
     */
    private static volatile PushConnection connection = null;
    /**
     * Starts true, so a first status of 2 sends no notice, while any other first status tells
     * listeners they are disconnected.
     */
    private static AtomicBoolean connected = new AtomicBoolean(true);

    /**
     * Walked inside the status callback; copy-on-write lets that loop run while other threads add
     * or remove listeners.
     */
    private static CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();

    /**
     * Maps each id returned by registerCommands to the commands PushService accepted under that
     * id.
     */
    private static ConcurrentHashMap<Integer, List<PushCommand>> registeredCommands = new ConcurrentHashMap<Integer, List<PushCommand>>();

    static boolean debug = false;


    public static void init() {
        // Every public method here except getStatus and isReady starts with this same process
        // check.
        if (!ProcessUtils.isLogReportEnabled(NetworkConfig.getContext())) {
            return;
        }
        if (connection == null) {
            synchronized (SharkPushClient.class) {
                if (connection == null) {
                    connection = new PushConnection(NetworkConfig.getContext());
                    connection.start();
                    PushService.getInstance().addStatusListener(new StatusListener() {

                        @Override
                        public void onStatusChanged(int status) {
                            // Listeners hear only real changes; a status of 2 counts as connected
                            // and any other value as disconnected.
                            if (connected.get() != (status == 2)) {
                                connected.set(status == 2);
                                for (ConnectionListener listener : listeners) {
                                    listener.onConnectionChanged(connected.get());
                                }
                            }
                        }
                    });
                    registerLoganCommand();
                }
            }
        }
    }

    private static void registerLoganCommand() {
        registerCommand("logan_shark_push", new PushCommand.PushCallback() {

            @Override
            public void onError(String command, int errorCode, String errorMsg) {
                if (debug) {
                    Logger.errorWithTag("sharkpush", "logan push command:" + command + " throws error code:" + errorCode + "  errorMsg:" + errorMsg);
                }
            }

            @Override
            public void onReceive(String command, byte[] data) {
                if (!"logan_shark_push".equals(command)) {
                    return;
                }
                try {
                    Context context = NetworkConfig.getContext();
                    if (context == null) {
                        NetworkLog.log("sharkpush: logan push received, but context is null!", 4);
                        return;
                    }
                    Intent intent = new Intent("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE.SHARK_PUSH_LOGAN");
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    // The payload is decoded with the platform default charset; a null payload
                    // throws here and is logged by the catch below.
                    intent.putExtra("message", new String(data));
                    // Naming the app's own package keeps the broadcast inside this app.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    NetworkLog.log("sharkpush: logan push err!" + e.getMessage(), 4);
                }
            }

        });
    }

    public static int getStatus() {
        if (!NetworkSettings.getInstance().isTunnelPushEnabled()) { // 自定义long push
            // A null connection means init never built one, so the status reads as disconnected.
            return connection == null ? SharkPushTunnel.TUNNEL_STATUS_DISCONNECT : connection.getStatus();
        } else {
            return NetworkConfig.getPushStatus();
        }
    }

    public static boolean isReady(){
        return PushService.getInstance().isReady();
    }

    public static void unregisterCommand(String name) {
        if (!ProcessUtils.isLogReportEnabled(NetworkConfig.getContext())) {
            return;
        }
        PushService.getInstance().updateDpid(name);
    }

    public static int registerCommand(String name, PushCommand.PushCallback callback) {
        // Registers the command as persistent; see registerCommandWithFlag for the other defaults.
        return registerCommandWithFlag(name, true, callback);
    }

    public static int registerCommandWithFlag(String name, boolean persistent, PushCommand.PushCallback callback) {
        // Always passes true for jsonTxtRequired.
        return registerCommands(name, true, persistent, callback);
    }

    /**
     *
     * @param name command 由 | 分割
     * @param callback 回调
     */
    public static int registerCommands(String name, boolean jsonTxtRequired, boolean persistent, PushCommand.PushCallback callback) {

        if (!ProcessUtils.isLogReportEnabled(NetworkConfig.getContext())) {
            return -1;
        }
        // Runs after the process check, so a disabled process returns -1 even for an empty name or
        // null callback.
        if (TextUtils.isEmpty(name) || callback == null) {
            throw new IllegalArgumentException("cmd or PushCallback not be null! ");
        }

        // One id covers the whole group; each PushCommand built below carries id 0.
        int id = SharkPushUtils.nextId();

        // The pipe is escaped because split takes a regex. For "a|b|" this yields "a" and "b", as
        // trailing empty parts are dropped, while "a||b" also yields an empty name that is
        // registered like any other.
        String[] cmds = name.split("\\|");
        List<PushCommand> registered = new ArrayList<PushCommand>(cmds.length);
        for (String cmd : cmds) {
            PushCommand mpc = new PushCommand(cmd, 0, persistent, jsonTxtRequired, callback);
            if (PushService.getInstance().register(mpc)) {
                registered.add(mpc);
            } else {
                // When PushService.register refuses a command, debug builds throw and other builds
                // only log, leaving that command out of the returned group.
                if (NetworkConfig.isDebug()) {
                    throw new RuntimeException("command "+ cmd + " already registered.please fix it!");
                } else {
                    Logger.errorWithTag("sharkpush", "command "+ cmd + " already registered.please fix it!");
                }

            }
        }

        // The group is stored even when empty, so the id is still valid for unregisterById.
        registeredCommands.put(id, registered);

        return id;
    }

    public static void unregisterById(int id) {
        if (!ProcessUtils.isLogReportEnabled(NetworkConfig.getContext())) {
            return;
        }
        // An unknown id finds no list and does nothing.
        List<PushCommand> list = registeredCommands.get(id);
        if (list != null) {
            for (PushCommand command : list) {
                PushService.getInstance().unregister(command);
            }
        }
    }


}
