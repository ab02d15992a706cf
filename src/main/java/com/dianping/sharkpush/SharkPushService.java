/*
 * Keeps a push-subscription channel running over a shared tunnel. It logs in with a push token,
 * registers and unregisters command names with the server, sends heartbeats, and hands pushed
 * payloads to subscriber callbacks. All traffic goes through EventBus2 as Message objects stamped
 * with CHECK_CODE. Outgoing frames are built by writeBytes; incoming frames arrive as type 151 and
 * readBytes routes them to the onReceive handlers by their second byte. One handler on the daemon
 * looper drives every timer, and tunnelStatus (0 idle, 1 logging in, 2 connected, 3 server error)
 * gates what is sent. Per-command server state lives in pushCommandStatus and subscribers live in
 * registerCommandSessions; each successful login flushes pending commands in batched requests.
 */
package com.dianping.sharkpush;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.debug.NVDebugEvent;
import com.dianping.nvnetwork.debug.NVDebugEventCode;
import com.dianping.nvnetwork.util.DaemonLooper;
import com.dianping.nvnetwork.util.Log;
import com.dianping.nvnetwork.util.NetworkInfoHelper;
import com.dianping.nvnetwork.util.EventBus2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Singleton obtained through instance(). The constructor starts the timers, the bus subscription
 * and the network receiver, so the first call already acts on the tunnel.
 */
public class SharkPushService {
    private static final String TAG = "sharkpush";

    private static final String VERSION = "6.0";

    /**
     * Marks bus messages as belonging to this channel. Outgoing frames and connection checks set
     * arg1 to it, and incoming tunnel events are acted on only when arg1 matches.
     */
    private static final int CHECK_CODE = 13579;

    /**
     * Bus message type asking the tunnel side for a connection check. checkConnection posts it
     * only while the app is in the foreground, or in the background with the tunnel allowed to
     * stay open.
     */
    private static final int CODE_CHECK_CONNECTION = 20000;

    /**
     * Handler message for the connection retry loop. arg1 and arg2 carry the back-off step and the
     * current delay, both in seconds.
     */
    public static final int CODE_HANDLER_CHECK_CONNECT = 1004;

    /**
     * Bus event types for tunnel state and for app foreground changes. NONEGROUND is the starting
     * value of both ground fields before any foreground or background event arrives.
     */
    private static final int CODE_TUNNEL_READY = 10000;

    private static final int CODE_TUNNEL_BROKE = -10000;

    private static final int CODE_TUNNEL_FOREGROUND = 10001;

    private static final int CODE_TUNNEL_BACKGROUND = 10002;

    private static final int CODE_TUNNEL_NONEGROUND = 10003;


    //register push token response command
    private static final int CODE_MESSAGE_PUSH_TOKEN = 0x02;

    //register command response command
    private static final int CODE_MESSAGE_REGISTER_CMD = 0x04;

    //receive push message command
    private static final int CODE_MESSAGE_PUSH = 0x05;

    /**
     * Frame holding several length-prefixed push records. It is parsed by onReceiveGroupPush and
     * answered with one grouped acknowledgement.
     */
    private static final int CODE_MESSAGE_GROUP_PUSH = 0x15;

    //heart beat response
    private static final int CODE_MESSAGE_HEARTBEAT = 0x08;

    /**
     * Server probe frame; its id is echoed back by replyServerSniffing.
     */
    private static final int CODE_MESSAGE_SERVER_SNIFFING = 0x09;

    /**
     * Server reply to sendActivityStatus; it is only logged.
     */
    private static final int CODE_MESSAGE_ACTIVITY_STATUS = 0x0E;

    private static final int CODE_MESSAGE_DEGRADE = 15; //服务降级

    /**
     * Frame laid out like the group push but also carrying a batch id. The id is kept in
     * mLastBatchId and sent back in later register and heartbeat requests.
     */
    private static final int CODE_MESSAGE_BROADCAST = 0x14;


    /**
     * What codes for messages on the daemon handler. PUSH_TIMEOUT carries its SharkPushRequest as
     * obj, so unRegisterPush can remove it for that one request.
     */
    private static final int CODE_HANDLER_PUSH_TIMEOUT = 1000;

    private static final int CODE_HANDLER_LOGIN_TIMEOUT = 1002;

    private static final int CODE_HANDLER_HEARTBEAT = 1003;

    private static final int CODE_HANDLER_FORCE_HEARTBEAT = 1005;


    /**
     * Codes passed to a request's onError callback. The degrade path passes the server's own code
     * instead of one of these.
     */
    private static final int ERROR_CODE_REGISTER_FAILED_COMMAND_NOT_SUPPORT = -1001;

    private static final int ERROR_CODE_PUSH_TIMEOUT = -1002;

    private static final int ERROR_CODE_SERVER_ERROR = -1003;

    private static final int ERROR_CODE_UNKNOW_ERROR = -1004;

    /**
     * Volatile so that the double-checked locking in instance() sees a fully built object.
     */
    private static volatile SharkPushService instance;

    private static final int CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA = 10004;

    private NetworkInfoHelper networkInfoHelper;

    private onStatusChangeListener statusListener;

    /**
     * Set when a login is sent; used to report the login cost on reply or on timeout.
     */
    private long registerPushTokenStartTime;

    /**
     * Milliseconds to wait for a login or register reply. After each successful login it is
     * replaced by the server's 'o' value in seconds times 1000.
     */
    private int timeout = 30000; // ms

    /**
     * Interval of the heartbeat loop in ms. After login it becomes the server's 'h' seconds times
     * 1000, or 30000 when 'h' is absent.
     */
    private int time_heart_beat = 150000; // defaults; ms

    /**
     * Register and unregister requests still awaiting a reply, keyed by request id. Both the reply
     * and the timeout runnable remove the entry, so whichever comes first handles it and the other
     * finds nothing.
     */
    private ConcurrentHashMap<Integer, RegisterCommandRequest> runningRequests = new ConcurrentHashMap<>();

    /**
     * Last opType given to updateUserId. Values 1 or 2 make login send the current user id and
     * other values send the previous one; any nonzero value is also sent as 'y'.
     */
    private int userOptype;

    // 0: unavailable, 1: logging in, 2: connected, 3: server error
    private AtomicInteger tunnelStatus = new AtomicInteger(0);

    /**
     * Cleared to an empty string when updateUserId is called with opType 3.
     */
    private String userid = ""; // 不同用户，不同ID

    /**
     * User id saved by updateUserId just before opType 3 clears userid. Login sends it as 'r'
     * unless opType is 1 or 2.
     */
    private String oldID = "";

    /**
     * Batch id from the latest broadcast frame; 0 until one arrives.
     */
    private int mLastBatchId = 0;

    /**
     * Ids of the last 50 delivered push messages, used to answer repeats with status -4.
     * addMessgeIdToQueue drops the oldest entry when the queue is full.
     */
    private final ArrayBlockingQueue<Long> pushMessageIds = new ArrayBlockingQueue<>(50);

    /**
     * Subscribers per command name. registerPush adds only when the list is empty, and
     * unRegisterPush removes the key once its list empties.
     */
    private ConcurrentHashMap<String, List<SharkPushRequest>> registerCommandSessions = new ConcurrentHashMap<>();

    /**
     * Server-side registration state per command name. It is kept apart from the subscriber lists,
     * so an entry in an unregister state can remain after its last subscriber is gone.
     */
    private ConcurrentHashMap<String, PushCommandStatus> pushCommandStatus = new ConcurrentHashMap<>();

    /**
     * Epoch ms until which the channel stays degraded; 0 means no server degrade is in force.
     */
    private long degradeTime = 0;

    /**
     * Posts callbacks for requests that ask for main-thread delivery.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs all timers on the daemon looper. The heartbeat and force-heartbeat branches each
     * schedule the next heartbeat, so the loop started in the constructor keeps itself going.
     */
    private final Handler handler = new Handler(DaemonLooper.getLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Heartbeats are sent only while connected or in server error (status 2 or 3). The
            // loop reschedules itself in every state, so it picks up again once logged in.
            if (msg.what == CODE_HANDLER_HEARTBEAT) {
                if ((tunnelStatus() == 2 || tunnelStatus() == 3)) {
                    heartbeat();
                }
                handler.sendEmptyMessageDelayed(CODE_HANDLER_HEARTBEAT, time_heart_beat);
            } else if (msg.what == CODE_HANDLER_PUSH_TIMEOUT) {
                // A subscription with a positive timeout received no push in time. Its callback
                // gets ERROR_CODE_PUSH_TIMEOUT on the requested thread, then it is unsubscribed,
                // which may send an unregister for the command.
                SharkPushUtils.logMessage(TAG, "push timeout.");
                final SharkPushRequest req = (SharkPushRequest) msg.obj;

                if (req.callbackOnMainThread()) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            req.callback().onError(req.cmd(), ERROR_CODE_PUSH_TIMEOUT, "push timeout.");
                        }
                    });
                } else {
                    req.callback().onError(req.cmd(), ERROR_CODE_PUSH_TIMEOUT, "push timeout.");
                }
                unRegisterPush(req);
            } else if (msg.what == CODE_HANDLER_LOGIN_TIMEOUT) {
                // No login reply arrived within timeout. Status falls back to 0, -200 is reported
                // with the elapsed ms, and login is retried while the tunnel is up and not
                // degraded.
                setTunnelStatus(0);
                SharkPushUtils.logMessage(TAG, "register pushtoken timeout.");
                SharkPushUtils.reportResult(TAG + "/login", -200, (int) (System.currentTimeMillis() - registerPushTokenStartTime));
                if (isTunnelReady && !isDegrade()) {
                    registerPushToken();
                }
            } else if (msg.what == CODE_HANDLER_CHECK_CONNECT) {
                // Stops retrying once the tunnel is ready. It also stops when the app is in a
                // state where checkConnection would send nothing: neither foreground nor
                // background with the tunnel kept open.
                if (isTunnelReady || (CODE_TUNNEL_FOREGROUND != clientGround && (CODE_TUNNEL_BACKGROUND != clientGround || NVGlobalConfig.instance().isCloseSharkPushTunnelInBackground()))) {
                    handler.removeMessages(CODE_HANDLER_CHECK_CONNECT);
                } else {
                    checkConnection();
                    // arg1 is the step and arg2 the current delay; the new message swaps them, so
                    // the delay grows by the step each round, capped at 30. Starting from (0, 1),
                    // the delays run 1 s, 2 s, 3 s and onward until 30 s, which then repeats.
                    int arg1 = msg.arg1,retry = msg.arg2;
                    arg1 += retry;
                    if (arg1 > 30) {
                        arg1 = 30;
                    }
                    Log.d(TAG, "check connect and retry after " + arg1 + "s.");
                    handler.sendMessageDelayed(handler.obtainMessage(CODE_HANDLER_CHECK_CONNECT, retry, arg1), arg1 * 1000);
                }
            }else if(msg.what == CODE_HANDLER_FORCE_HEARTBEAT){
                // Fires after a degrade window ends. It sends a heartbeat whatever the status,
                // then restarts the regular heartbeat loop that onReceiveDegrade cancelled.
                heartbeat();
                handler.sendEmptyMessageDelayed(CODE_HANDLER_HEARTBEAT, time_heart_beat);
            }
        }
    };


    /**
     * Private preferences file "shark_push", holding the last issued push token.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Token issued at the last successful login. It is loaded from preferences and resent as 't'
     * on login, and its hash is compared with the hash carried in each push frame.
     */
    private String spushtoken;

    /**
     * Device identity sent as 'u'; login is skipped while it is empty.
     */
    private String unionid;

    /**
     * Whether the underlying tunnel is up, set from the tunnel ready and broke events. It is
     * separate from tunnelStatus, which tracks this channel's own login.
     */
    private boolean isTunnelReady;

    /**
     * Foreground state last reported to the server, by login or by sendActivityStatus.
     */
    private static int serviceGround = CODE_TUNNEL_NONEGROUND;

    /**
     * Foreground state from the latest bus event. When it differs from serviceGround after a
     * login, an activity status is sent.
     */
    private static int clientGround = CODE_TUNNEL_NONEGROUND;

    /**
     * Reads the saved token and the current tunnel state. It then either logs in at once or starts
     * the connection retry loop with step 0 and delay 1 s.
     */
    private SharkPushService() {
        sharedPreferences = NVGlobal.context().getSharedPreferences("shark_push", Context.MODE_PRIVATE);
        spushtoken = sharedPreferences.getString("spushtoken", "");
        unionid = NVGlobal.unionid();
        isTunnelReady = SharkPush.tunnelStatus() == CODE_TUNNEL_READY;
        if (isTunnelReady) {
            registerPushToken();
            SharkPushUtils.reportResult(TAG + "/tunnelalready", 200, 0);
        } else {
            handler.sendMessage(handler.obtainMessage(CODE_HANDLER_CHECK_CONNECT, 0, 1));
        }
        // Tunnel events are handled on the io scheduler, not on the daemon handler thread. These
        // branches and the handler timers can therefore run at the same time.
        EventBus2.getInstance().observe(Message.class).onBackpressureBuffer().observeOn(Schedulers.io()).subscribe(new Action1<Message>() {
            @Override
            public void call(Message msg) {
                final int type = msg.what;
                // Only messages stamped with CHECK_CODE count as tunnel events; the debug query is
                // matched on its type alone.
                if (msg.arg1 == CHECK_CODE) {
                    if (type == CODE_TUNNEL_READY) {
                        // A ready event while already ready is reported with code 201. Login is
                        // still redone and the retry loop stopped.
                        if (isTunnelReady) {
                            SharkPushUtils.reportResult(TAG + "/tunnelalready", 201, 0);
                        }
                        SharkPushUtils.logMessage(TAG, "tunnel ready");
                        isTunnelReady = true;
                        registerPushToken();
                        handler.removeMessages(CODE_HANDLER_CHECK_CONNECT);
                    } else if (type == CODE_TUNNEL_BROKE) {
                        // Only a transition away from ready resets command states for
                        // re-registration and restarts the retry loop. Every broke event clears
                        // the reported ground and drops status to 0.
                        if (isTunnelReady) {
                            SharkPushUtils.logMessage(TAG, "tunnel broke.");
                            isTunnelReady = false;
                            resetCommandStatus();
                            handler.removeMessages(CODE_HANDLER_CHECK_CONNECT);
                            handler.sendMessage(handler.obtainMessage(CODE_HANDLER_CHECK_CONNECT, 0, 1));
                        }
                        serviceGround = CODE_TUNNEL_NONEGROUND;
                        setTunnelStatus(0);
                    } else if (type == 151) {//read push message
                        // Inbound frame bytes. A failure is logged here rather than thrown, so the
                        // Rx subscription is not ended by an error.
                        byte[] mqttData = (byte[]) msg.obj;
                        try {
                            readBytes(mqttData);
                        } catch (Exception e) {
                            SharkPushUtils.logMessage(TAG, "read bytes error:" + e.getMessage());
                            e.printStackTrace();
                        }
                    } else if (type == CODE_TUNNEL_BACKGROUND) {
                        // Ground changes are forwarded to the server only while logged in;
                        // otherwise the next login sends the current ground as 'f'.
                        if (clientGround != CODE_TUNNEL_BACKGROUND) {
                            clientGround = CODE_TUNNEL_BACKGROUND;
                            if (tunnelStatus() == 2) {
                                sendActivityStatus();
                            }
                        }
                    } else if (type == CODE_TUNNEL_FOREGROUND) {
                        if (clientGround != CODE_TUNNEL_FOREGROUND) {
                            clientGround = CODE_TUNNEL_FOREGROUND;
                            if (tunnelStatus() == 2) {
                                sendActivityStatus();
                            }
                        }
                    }
                }else if(type == CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA){
                    NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE, tunnelStatus.get());
                } else {
                    SharkPushUtils.logMessage(TAG, "unknown type.");
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
        // Runs on the handler thread. A failure to register the network receiver is only printed,
        // and the heartbeat loop still starts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                    NetworkChangeReceiver mReceiver = new NetworkChangeReceiver(SharkPushService.this.handler);
                    NVGlobal.context().registerReceiver(mReceiver, mIntentFilter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessageDelayed(CODE_HANDLER_HEARTBEAT, time_heart_beat);
            }
        });

    }

    /**
     * Holds a single listener; a later call replaces it. It hears every tunnelStatus change made
     * through setTunnelStatus.
     */
    void registerStatusListener(onStatusChangeListener listener) {
        statusListener = listener;
    }

    /**
     * Double-checked lazy creation. The first call runs the constructor and so starts the timers
     * and the event subscription.
     */
    public static SharkPushService instance() {
        if (instance == null) {
            synchronized (SharkPushService.class) {
                if (instance == null) {
                    instance = new SharkPushService();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the app's ground as 'c' (1 for foreground, 0 otherwise) in frame command 13, then
     * records it as serviceGround.
     */
    private void sendActivityStatus() {
        if(isDegrade()){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("i", SharkPushUtils.nextId());
            int c = 0;
            if (clientGround == CODE_TUNNEL_FOREGROUND) {
                c = 1;
            } else if (clientGround == CODE_TUNNEL_BACKGROUND) {
                c = 0;
            }
            jsonObject.put("c", c);
            jsonObject.put("f", 1);
            jsonObject.put("u", unionid);
            writeBytes((byte) 13, jsonObject.toString().getBytes());
            serviceGround = clientGround;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when logged in (status 2), not merely when the tunnel is up.
     */
    public boolean isTunnelReady() {
        return this.tunnelStatus() == 2;
    }

    private int tunnelStatus() {
        return tunnelStatus.get();
    }

    /**
     * Notifies the listener only on a real change, so repeated sets of the same value stay silent.
     * The compare and the set are two separate steps.
     */
    private void setTunnelStatus(int status) {
        if (tunnelStatus.get() != status) {
            tunnelStatus.set(status);
            if (statusListener != null) {
                statusListener.onStatusChange(status);
            }
        }
    }

    /**
     * For each command that still has subscribers, picks a state from the first non-null one.
     * Global commands count as registered, commands in any unregister state go back to
     * WAIT_UNREGISTER, and the rest go to WAIT_REGISTER so the next login resends them. Commands
     * with no subscribers keep their state.
     */
    private void resetCommandStatus() {
        for (PushCommandStatus command : pushCommandStatus.values()) {
            List<SharkPushRequest> reqs = registerCommandSessions.get(command.cmd);
            if (reqs != null) {
                for (SharkPushRequest req : reqs) {
                    if (req == null) {
                        continue;
                    }
                    if (req.globalCmd()) {
                        command.status = Status.REGISTER_SUCCESS;
                        break;
                    } else {
                        if(command.isWaitUnRegister()){
                            command.status = Status.WAIT_UNREGISTER;
                            break;
                        }
                    }
                    command.status = Status.WAIT_REGISTER;
                    break;
                }
            }
        }
    }

    /**
     * Synchronized, and skipped while a login is already in flight (status 1). Status 1 is cleared
     * by the reply or by the login timeout scheduled at the end.
     */
    private synchronized void registerPushToken() {
        if (isDegrade()) {
            return;
        }
        if (TextUtils.isEmpty(unionid)) {
            SharkPushUtils.logMessage(TAG, "registerPushToken  unionid is empty!!");
            return;
        }
        if (tunnelStatus() == 1) {
            return;
        }
        // Resets command states first, so the success reply can batch everything that has to be
        // sent again.
        resetCommandStatus();
        registerPushTokenStartTime = System.currentTimeMillis();
        SharkPushUtils.logMessage(TAG, "start registerPushToken.");
        if (networkInfoHelper == null) {
            networkInfoHelper = new NetworkInfoHelper(NVGlobal.context());
        }
        JSONObject pushToken = new JSONObject();
        try {
            pushToken.putOpt("i", SharkPushUtils.nextId());
            pushToken.putOpt("v", VERSION);
            if (!TextUtils.isEmpty(spushtoken)) {
                pushToken.putOpt("t", spushtoken);
            }
            // The ground sent here becomes serviceGround; foreground maps to 1 and any other state
            // to 0.
            serviceGround = clientGround;
            int c = 0;
            if (serviceGround == CODE_TUNNEL_FOREGROUND) {
                c = 1;
            } else if (serviceGround == CODE_TUNNEL_BACKGROUND) {
                c = 0;
            }
            pushToken.putOpt("f", c);
            pushToken.putOpt("p", NVGlobal.appId());
            pushToken.putOpt("u", unionid);
            pushToken.putOpt("n", networkInfoHelper.getNetworkType());
            pushToken.putOpt("o", 1); // OS  android = 1
            pushToken.putOpt("a", NVGlobal.appVersion());
            // opType 1 or 2 sends the current user id. Other types, including 3 after a logout has
            // cleared userid, send the previous id.
            if(userOptype == 1 || userOptype == 2){
                pushToken.putOpt("r", userid);
            }else{
                pushToken.putOpt("r", oldID);
            }
            if (userOptype != 0) {
                pushToken.put("y", userOptype);
            }
            SharkPushUtils.logMessage("sp_token", pushToken.toString());
            // Sent as frame command 1. Status moves to 1 only after the write, and the new login
            // timeout replaces any pending one.
            writeBytes((byte) 1, pushToken.toString().getBytes());
            setTunnelStatus(1);
            NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE, tunnelStatus.get());
            handler.removeMessages(CODE_HANDLER_LOGIN_TIMEOUT);
            handler.sendEmptyMessageDelayed(CODE_HANDLER_LOGIN_TIMEOUT, timeout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * cmd may be several names joined with '|'; action 1 registers and 0 unregisters. The request
     * object itself is posted as the timeout runnable, and the reply handler cancels it.
     */
    private void registerPushCmd(String cmd, int action) {
        if (isDegrade()) {
            return;
        }
        SharkPushUtils.logMessage(TAG, "registerPushCmd  cmd:" + cmd + "  action:" + action);
        RegisterCommandRequest commandRequest = new RegisterCommandRequest(cmd, SharkPushUtils.nextId(), action);
        runningRequests.put(commandRequest.id, commandRequest);
        JSONObject registerObject = new JSONObject();
        try {
            registerObject.put("i", commandRequest.id);
            registerObject.put("a", action);
            registerObject.put("c", cmd);
            // Sends the last broadcast batch id as 'b'.
            registerObject.put("b", mLastBatchId);
            writeBytes((byte) 3, registerObject.toString().getBytes());
            handler.postDelayed(commandRequest, timeout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //收到push消息后的回调
    private void pushFeedback(long requestId, String cmd, int status) {
        // Acknowledges one push in frame command 6. Status is 0 for a delivered message or the
        // negative code chosen by onReceivePush.
        if (isDegrade()) {
            return;
        }
        SharkPushUtils.logMessage(TAG, "pushFeedback cmd: " + cmd + "  pushMsgId: " + requestId);
        JSONObject object = new JSONObject();
        try {
            object.put("p", requestId);
            object.put("c", cmd);
            object.put("s", status);
            writeBytes((byte) 6, object.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs each message id as 8 bytes followed by its status as one byte, in the array's key
     * order, and sends the result as frame command 22. For 3 ids the payload is 27 bytes, and a
     * status of -4 is written as the byte 0xFC.
     */
    private void pushFeedbackGroup(LongSparseArray<Integer> ids){
        int size = ids.size();
        byte[] feedback = new byte[size * (8 + 1)]; //msgId == long; result == byte
        int offset = 0;
        for(int i = 0; i < size; i++){
            long msgId = ids.keyAt(i);
            System.arraycopy(SharkPushUtils.longToBytes(msgId),0,feedback,offset,8); // msgId offset + 8
            offset += 8;
            byte result = ids.get(msgId).byteValue(); // result byte 1
            System.arraycopy(new byte[]{result}, 0, feedback, offset, 1);
            offset += 1;
        }
        writeBytes((byte) 22, feedback);
        SharkPushUtils.logMessage(TAG, "send group ack");
    }

    /**
     * In server error (status 3) it first retries login, then sends the heartbeat anyway as frame
     * command 7, with the batch id and the current user id.
     */
    private void heartbeat() {
        if (isDegrade()) {
            return;
        }
        if(tunnelStatus.get() == 3){
            registerPushToken();
        }
        SharkPushUtils.logMessage(TAG, "heartbeat  cmd with union id :: " + unionid);
        JSONObject object = new JSONObject();
        try {
            object.put("i", SharkPushUtils.nextId());
            object.put("u", unionid);
            object.put("p", NVGlobal.appId());
            object.put("o", 1);
            object.put("a", NVGlobal.appVersion());
            object.put("b", mLastBatchId);
            object.put("r", userid);

            writeBytes((byte) 7, object.toString().getBytes());
            SharkPushUtils.logMessage(TAG,"send heartbeat: " + object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Echoes the probe id back in frame command 10.
     */
    private void replyServerSniffing(int packageId) {
        if (isDegrade()) {
            return;
        }
        SharkPushUtils.logMessage(TAG, "replyServerSniffing  id" + packageId);
        JSONObject object = new JSONObject();
        try {
            object.put("i", packageId);
            writeBytes((byte) 10, object.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every outbound frame is [0x06, command, payload...], posted on the bus with what 150 and
     * CHECK_CODE. A 10-byte payload gives a 12-byte frame; a null payload sends only the two
     * header bytes.
     */
    private void writeBytes(byte command, byte[] msg) {
        byte[] data;

        if (msg != null) {
            data = new byte[msg.length + 2];
        } else {
            data = new byte[2];
        }

        data[0] = 0x06; //version
        data[1] = command; //command
        if (msg != null) {
            System.arraycopy(msg, 0, data, 2, msg.length);
        }
        Message message = new Message();
        message.what = 150;
        message.obj = data;
        message.arg1 = CHECK_CODE;
        EventBus2.getInstance().post(message);
    }

    /**
     * Dispatches on the second byte and drops frames shorter than two bytes. Exceptions from the
     * handlers, such as out-of-range copies from a short frame, are caught here.
     */
    private void readBytes(byte[] msg) {
        if (msg == null || msg.length < 2) {
            return;
        }
        try {
            switch (msg[1]) {
                case CODE_MESSAGE_PUSH_TOKEN:
                    onReceivePushToken(msg);
                    break;
                case CODE_MESSAGE_REGISTER_CMD:
                    onReceiveRegisterCmd(msg);
                    break;
                case CODE_MESSAGE_PUSH:
                    onReceivePush(msg);
                    break;
                case CODE_MESSAGE_HEARTBEAT:
                    onReceiveHeartBeat(msg);
                    break;
                case CODE_MESSAGE_SERVER_SNIFFING:
                    onReceiveServerSniffing(msg);
                    break;
                case CODE_MESSAGE_ACTIVITY_STATUS:
                    onReceiveActivityStatus(msg);
                    break;
                case CODE_MESSAGE_BROADCAST:
                    onReceiveBroadcast(msg);
                    break;
                case CODE_MESSAGE_DEGRADE:
                    onReceiveDegrade(msg);
                    break;
                case CODE_MESSAGE_GROUP_PUSH:
                    onReceiveGroupPush(msg);
                    break;
                default:
                    SharkPushUtils.logMessage(TAG, "unknown cmd:" + msg[1]);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Login reply. Status 0 stores the new token, heartbeat interval and reply timeout, sets
     * status 2 and sends pending commands. Other replies set status 3 for -3 and 0 otherwise. Both
     * branches restart the heartbeat timer.
     */
    private void onReceivePushToken(byte[] data) {
        handler.removeMessages(CODE_HANDLER_LOGIN_TIMEOUT);
        String content = new String(data, 2, data.length - 2);
        int costTime = (int) (System.currentTimeMillis() - registerPushTokenStartTime);
        try {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("s", 1);
            if (status == 0) {
                spushtoken = object.optString("t");
                SharkPushUtils.logMessage(TAG, "register pushtoken success:" + spushtoken);
                sharedPreferences.edit().putString("spushtoken", spushtoken).apply();
                // 'h' and 'o' are in seconds. For example h=60 gives a 60000 ms heartbeat, a
                // missing o gives 30000 ms, and an o of 0 or less becomes 5000 ms.
                time_heart_beat = object.optInt("h", 30) * 1000;
                object.optLong("e");
                timeout = object.optInt("o", 30);
                if (timeout <= 0) {
                    timeout = 5;
                }
                timeout = timeout * 1000;
                setTunnelStatus(2);
                Collection<PushCommandStatus> commands = pushCommandStatus.values();
                StringBuilder registerBuilder = new StringBuilder();
                StringBuilder unregisterBuilder = new StringBuilder();
                boolean firstRegister = true;
                boolean firstUnRegister = true;
                // Batches commands by state. With a in WAIT_REGISTER, b in REGISTER_FAILED and c
                // in WAIT_UNREGISTER, one register request 'a|b' and one unregister request 'c'
                // are sent; the order follows the map's iteration.
                for (PushCommandStatus command : commands) {
                    if ((command.status == Status.WAIT_REGISTER || command.status == Status.REGISTER_FAILED)) {
                        command.status = Status.REGISTERING;
                        if (!firstRegister) {
                            registerBuilder.append("|");
                        } else {
                            firstRegister = false;
                        }
                        registerBuilder.append(command.cmd);
                    }
                    if((command.status == Status.WAIT_UNREGISTER||command.status == Status.UNREGISTER_FAILED)){
                        command.status = Status.UNREGISTERING;
                        if (!firstUnRegister) {
                            unregisterBuilder.append("|");
                        } else {
                            firstUnRegister = false;
                        }
                        unregisterBuilder.append(command.cmd);
                    }
                }
                String registerCmd = registerBuilder.toString();
                if (!TextUtils.isEmpty(registerCmd)) {
                    registerPushCmd(registerCmd, 1);
                }
                String unRegisterCmd = unregisterBuilder.toString();
                if(!TextUtils.isEmpty(unRegisterCmd)){
                    registerPushCmd(unRegisterCmd, 0);
                }
                SharkPushUtils.reportResult(TAG + "/login", 200, costTime);
                // A ground change that happened while logging in is sent now.
                if (clientGround != serviceGround) {
                    sendActivityStatus();
                }
                handler.removeMessages(CODE_HANDLER_HEARTBEAT);
                handler.sendEmptyMessageDelayed(CODE_HANDLER_HEARTBEAT, time_heart_beat);
            } else {
                if (status == -3) {
                    setTunnelStatus(3);
                } else {
                    setTunnelStatus(0);
                }
                String errorMsg = object.optString("e");
                SharkPushUtils.logMessage(TAG, "register pushtoken error:" + errorMsg);
                // Reports the failure code shifted by -100, so status -3 is reported as -103.
                SharkPushUtils.reportResultWithExtra(TAG + "/login", status - 100, "error:" + errorMsg, costTime);
                handler.removeMessages(CODE_HANDLER_HEARTBEAT);
                handler.sendEmptyMessageDelayed(CODE_HANDLER_HEARTBEAT, time_heart_beat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SharkPushUtils.reportResultWithExtra(TAG + "/login", -100, "error:" + getStackTrace(e), costTime);
        }
        // Posted after every outcome, so the debug view always sees the resulting status.
        NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE, tunnelStatus.get());
    }

    /**
     * Register or unregister reply. 'i' finds the pending request, and a late reply after its
     * timeout finds none and is ignored. 's' is the overall status and 'c' is a JSON string of
     * per-command codes, where a missing code counts as -9.
     */
    private void onReceiveRegisterCmd(byte[] data) {
        String content = new String(data, 2, data.length - 2);
        try {
            JSONObject object = new JSONObject(content);
            int requestId = object.optInt("i");
            JSONObject status = new JSONObject(object.optString("c", "{}"));
            RegisterCommandRequest commandRequest = runningRequests.remove(requestId);
            if (commandRequest != null) {
                int costTime = (int) (System.currentTimeMillis() - commandRequest.startTime);
                handler.removeCallbacks(commandRequest);
                int msgStatus = object.optInt("s", 1);
                // The reported code is 200 on success, otherwise the status minus 100.
                SharkPushUtils.reportResultWithExtra(TAG + "/register", msgStatus == 0 ? 200
                        : msgStatus - 100, msgStatus == 0 ? "command:" + commandRequest.cmd + " action:" + commandRequest.action : "command:" + commandRequest.cmd + " action:" + commandRequest.action + " error:" + object.optString("e"), costTime);
                // Each name from the batched request is handled on its own; names since removed or
                // now being unregistered are skipped.
                String[] cmds = commandRequest.cmd.split("\\|");
                if (commandRequest.action == 1) {
                    SharkPushUtils.logMessage(TAG, "register command:" + commandRequest.cmd + "  statuscode:" + msgStatus);
                    for (String cmd : cmds) {
                        PushCommandStatus commandStatus = pushCommandStatus.get(cmd);
                        if (commandStatus == null || commandStatus.isWaitUnRegister()) {
                            continue;
                        }

                        if (msgStatus == 0) {
                            setTunnelStatus(2);
                            int registerStatus = status.optInt(cmd, -9);
                            if (registerStatus == 0) {
                                commandStatus.status = Status.REGISTER_SUCCESS;
                            } else {
                                commandStatus.status = Status.REGISTER_FAILED;
                                registerPushCommandFailed(cmd, ERROR_CODE_REGISTER_FAILED_COMMAND_NOT_SUPPORT, "register push failed: code:" + registerStatus);
                            }
                        } else if (msgStatus == -1) {
                            commandStatus.status = Status.REGISTER_FAILED;
                            registerPushToken();
                        } else if (msgStatus == -2) {
                            commandStatus.status = Status.REGISTER_FAILED;
                            registerPushToken();
                        } else if (msgStatus == -3) {
                            commandStatus.status = Status.REGISTER_FAILED;
                            setTunnelStatus(3);
                            registerPushCommandFailed(cmd, ERROR_CODE_SERVER_ERROR, "Server connection unknown error, retrying");
                        } else if (msgStatus == -5) {
                            commandStatus.status = Status.REGISTER_FAILED;
                            registerPushCommandFailed(cmd, ERROR_CODE_REGISTER_FAILED_COMMAND_NOT_SUPPORT, "register push failed:" + object.optString("e"));
                        }else {
                            commandStatus.status = Status.REGISTER_FAILED;
                            registerPushCommandFailed(cmd, ERROR_CODE_UNKNOW_ERROR, "Unknown error, retrying");
                        }
                    }
                } else {
                    // Only commands still in an unregister state are considered. A per-command
                    // code of 0 drops the state entry; anything else leaves UNREGISTER_FAILED for
                    // the next login to retry.
                    SharkPushUtils.logMessage(TAG, "unregister command success:" + commandRequest.cmd);
                    for(String cmd:cmds){
                        PushCommandStatus commandStatus = pushCommandStatus.get(cmd);
                        if (commandStatus == null || !commandStatus.isWaitUnRegister()) {
                            continue;
                        }
                        if(msgStatus == 0){
                            setTunnelStatus(2);
                            int unRegisterStatus = status.optInt(cmd, -9);
                            if(unRegisterStatus == 0){
                                pushCommandStatus.remove(cmd);
                            }else{
                                commandStatus.status = Status.UNREGISTER_FAILED;
                            }
                        }else if(msgStatus == -1){
                            commandStatus.status = Status.UNREGISTER_FAILED;
                            registerPushToken();
                        } else if (msgStatus == -2) {
                            commandStatus.status = Status.UNREGISTER_FAILED;
                            registerPushToken();
                        } else if (msgStatus == -3) {
                            commandStatus.status = Status.UNREGISTER_FAILED;
                            setTunnelStatus(3);
                        }else{
                            commandStatus.status = Status.UNREGISTER_FAILED;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SharkPushUtils.reportResultWithExtra(TAG + "/register", -100, getStackTrace(e), 0);
        }
    }

    /**
     * Single push frame. Bytes 2-3 hold a hash compared with hashString(spushtoken), 4-11 the
     * message id, 12 the name length L, then the name; the 16 bytes after the name are not read. A
     * 2-byte body length M sits at 29+L and the body starts at 31+L. An optional user id length
     * byte at 31+L+M is followed by the user id. For L=3, the length is at 32 and the body starts
     * at 34.
     */
    private void onReceivePush(byte[] data) {
        byte[] cmdHashValueData = new byte[2];
        System.arraycopy(data, 2, cmdHashValueData, 0, 2);
        char cmdHashValue = SharkPushUtils.bytesToChar(cmdHashValueData);
        byte[] pushMsgIdData = new byte[8];
        System.arraycopy(data, 4, pushMsgIdData, 0, 8);
        long pushMsgId = SharkPushUtils.bytesToLong(pushMsgIdData);
        int cmdLength = data[12];
        byte[] cmdData = new byte[cmdLength];
        System.arraycopy(data, 13, cmdData, 0, cmdLength);
        String cmd = new String(cmdData);
        int msgStatus = 0;
        // A hash mismatch answers -2 and logs in again. A repeated id answers -4, no subscriber
        // -1, and a user id different from the current one -7.
        if (cmdHashValue != SharkPushUtils.hashString(spushtoken)) {
            msgStatus = -2;
            registerPushToken();
        } else {
            if (pushMessageIds.contains(pushMsgId)) {
                msgStatus = -4;
            } else {
                List<SharkPushRequest> requests = registerCommandSessions.get(cmd);
                if (requests != null && requests.size() > 0) {
                    byte[] msgLengthData = new byte[2];
                    System.arraycopy(data, 29 + cmdLength, msgLengthData, 0, 2);
                    char msgLength = SharkPushUtils.bytesToChar(msgLengthData);
                    final byte[] msgData = new byte[msgLength];
                    System.arraycopy(data, 31 + cmdLength, msgData, 0, msgLength);
                    // Any error while reading the optional user id falls back to delivering the
                    // message.
                    try { //没有这个字段，不强制要求过滤
                        if (data.length > 31 + cmdLength + msgLength) {
                            int userIdLength = data[31 + cmdLength + msgLength];
                            if(userIdLength!=0){
                                byte[] userIdData = new byte[userIdLength];
                                System.arraycopy(data ,32 + cmdLength + msgLength ,userIdData ,0 ,userIdLength);
                                String userIdStr = new String(userIdData);
                                if(!userIdStr.equals(userid)){ //若在线用户的ID与通知域中的ID不一致即返回
                                    msgStatus = -7;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        msgStatus = 0;
                    }

                    // Every subscriber is called. Those with a positive timeout are one-shot and
                    // are unsubscribed after this delivery. The id is remembered only when the
                    // message was delivered.
                    if(msgStatus == 0){
                        //收到消息回调
                        List<SharkPushRequest> callbackRequests = new ArrayList<>();
                        NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_RECEIVE_MSG);
                        for (final SharkPushRequest req : requests) {
                            if (req.callbackOnMainThread()) {
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        req.callback().onReceive(req.cmd(), msgData);
                                    }
                                });
                            } else {
                                req.callback().onReceive(req.cmd(), msgData);
                            }
                            if (req.timeout() > 0) {
                                callbackRequests.add(req);
                            }
                        }
                        //  指定callback消息处理后，临时订阅取消订阅
                        for (SharkPushRequest req : callbackRequests) {
                            unRegisterPush(req);
                        }
                        //加入队列
                        addMessgeIdToQueue(pushMsgId);
                    }
                } else {
                    msgStatus = -1;
                }
            }
        }

        SharkPushUtils.logMessage(TAG, "receive push message:" + pushMsgId + "  " + cmd + " status:" + msgStatus + " time:" + System.currentTimeMillis() + " msg:" + new String(data));
        // Every outcome is acknowledged, including -2 and -4.
        pushFeedback(pushMsgId, cmd, msgStatus);
    }

    /**
     * Heartbeat reply. 0 confirms status 2, -1 triggers a new login, -3 sets status 3, and other
     * codes are only logged.
     */
    private void onReceiveHeartBeat(byte[] data) {
        String msg = new String(data, 2, data.length - 2);
        try {
            JSONObject object = new JSONObject(msg);
            int status = object.optInt("s", 1);
            SharkPushUtils.logMessage(TAG , "receive heartbeat :"+msg);
            if (status != 0) {
                SharkPushUtils.logMessage(TAG, "heartbeat error code:" + status + " msg:" + object.optString("errormsg"));
                if (status == -1) {
                    registerPushToken();
                } else if (status == -3) {
                    setTunnelStatus(3);
                }

            } else {
                setTunnelStatus(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onReceiveServerSniffing(byte[] data) {
        String msg = new String(data, 2, data.length - 2);
        SharkPushUtils.logMessage(TAG, "receive server sniffing :" + msg);
        try {
            JSONObject object = new JSONObject(msg);
            int i = object.optInt("i");
            replyServerSniffing(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onReceiveActivityStatus(byte[] data) {
        String msg = new String(data, 2, data.length - 2);
        SharkPushUtils.logMessage(TAG, "receive activity status : " + msg);
    }

    //收到广播消息
    private void onReceiveBroadcast(byte[] data) {
        // Broadcast frame. Bytes 2-3 hold the token hash and 4-7 the batch id kept in
        // mLastBatchId; bytes 8-11 are not read. Records start at byte 12, each a 4-byte length
        // followed by that many bytes, and each is handed to dealWithPushContent.
        byte[] cmdHashValueData = new byte[2];
        System.arraycopy(data, 2, cmdHashValueData, 0, 2);
        char cmdHashValue = SharkPushUtils.bytesToChar(cmdHashValueData);
        byte[] offlineData = new byte[4];
        System.arraycopy(data, 4, offlineData, 0, 4);
        mLastBatchId = SharkPushUtils.bytesToInt(offlineData);

        LongSparseArray<Integer> feedbackIds = new LongSparseArray<>();

        // Each step skips the 4-byte length and then the record. With records of 40 and 50 bytes,
        // the second length prefix sits at 56 and the loop ends at 110 when that is the frame
        // length.
        int dataIndex = 12;

        while(dataIndex < data.length){
            byte[] msgLengthData = new byte[4];
            System.arraycopy(data, dataIndex, msgLengthData,0,4);
            int msgLength = SharkPushUtils.bytesToInt(msgLengthData);
            dataIndex += 4;
            long[] feedbackValues = dealWithPushContent(data, dataIndex, cmdHashValue);
            if(feedbackValues!=null){
                feedbackIds.put(feedbackValues[0],(int)feedbackValues[1]);
            }
            dataIndex += msgLength;
        }

        // One grouped acknowledgement covers all records, even when there were none.
        pushFeedbackGroup(feedbackIds);
    }

    /**
     * Same record loop as onReceiveBroadcast, but records start at byte 8 and no batch id is read.
     */
    private void onReceiveGroupPush(byte[] data) {
        byte[] cmdHashValueData = new byte[2];
        System.arraycopy(data, 2, cmdHashValueData, 0, 2);
        char cmdHashValue = SharkPushUtils.bytesToChar(cmdHashValueData);
        LongSparseArray<Integer> feedbackIds = new LongSparseArray<>();
        int dataIndex = 8;
        while(dataIndex < data.length){
            byte[] msgLengthData = new byte[4];
            System.arraycopy(data, dataIndex, msgLengthData, 0, 4);
            int msgLength = SharkPushUtils.bytesToInt(msgLengthData);
            dataIndex += 4;
            long[] feedbackValues = dealWithPushContent(data, dataIndex, cmdHashValue);
            if(feedbackValues!=null){
                feedbackIds.put(feedbackValues[0],(int)feedbackValues[1]);
            }
            dataIndex += msgLength;
        }
        pushFeedbackGroup(feedbackIds);
    }


    /**
     * Parses one record at dataIndex: 8-byte id, 1-byte name length L, the name, 16 unread bytes,
     * a 4-byte body length at +25+L and the body at +29+L. It applies the same checks as
     * onReceivePush except the user id filter. It returns {id, status} for the grouped
     * acknowledgement instead of sending one; a non-positive index or an empty array returns null,
     * which callers skip.
     */
    private long[] dealWithPushContent(byte[] data, int dataIndex, int cmdHash){
        if(data.length <= 0 || dataIndex <= 0){
            return null;
        }
        byte[] pushMsgIdData = new byte[8]; //dataIndex 开始
        System.arraycopy(data, dataIndex, pushMsgIdData, 0, 8);
        long pushMsgId = SharkPushUtils.bytesToLong(pushMsgIdData);
        int cmdLength = data[dataIndex + 8];
        byte[] cmdData = new byte[cmdLength];
        System.arraycopy(data, dataIndex + 9, cmdData, 0, cmdLength);
        String cmd = new String(cmdData);
        int msgStatus = 0;
        if (cmdHash != SharkPushUtils.hashString(spushtoken)) {
            msgStatus = -2;
            registerPushToken();
        } else {
            if (pushMessageIds.contains(pushMsgId)) {
                msgStatus = -4;
            } else {
                List<SharkPushRequest> requests = registerCommandSessions.get(cmd);
                if (requests != null && requests.size() > 0) {
                    byte[] msgLengthData = new byte[4];
                    System.arraycopy(data, dataIndex + 25 + cmdLength, msgLengthData, 0, 4);
                    int msgLength = SharkPushUtils.bytesToInt(msgLengthData);
                    final byte[] msgData = new byte[msgLength];
                    System.arraycopy(data, dataIndex + 29 + cmdLength, msgData, 0, msgLength);

                    //message content process over, start callback
                    List<SharkPushRequest> callbackRequests = new ArrayList<>();
                    NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_RECEIVE_MSG);
                    for (final SharkPushRequest req : requests) {
                        if (req.callbackOnMainThread()) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    req.callback().onReceive(req.cmd(), msgData);
                                }
                            });
                        } else {
                            req.callback().onReceive(req.cmd(), msgData);
                        }
                        if (req.timeout() > 0) {
                            callbackRequests.add(req);
                        }
                    }

                    //  指定callback消息处理后，临时订阅取消订阅
                    for (SharkPushRequest req : callbackRequests) {
                        unRegisterPush(req);
                    }

                    //加入队列
                    addMessgeIdToQueue(pushMsgId);
                } else {
                    msgStatus = -1;
                }
            }
        }
        SharkPushUtils.logMessage(TAG, "receive push message:" + pushMsgId + "  " + cmd + " status:" + msgStatus + " time:" + System.currentTimeMillis() + " msg:" + new String(data));
        return new long[]{pushMsgId,msgStatus};
    }

    /**
     * Adds a subscription. While degraded it fails with an error callback, and it returns false
     * without adding when the command already has a subscriber. A positive timeout schedules a
     * one-shot expiry. A new command state starts as registered for global commands, so no
     * register request is made for them here, and as waiting otherwise.
     */
    public boolean registerPush(SharkPushRequest req) {
        if (isDegrade()) {
            req.callback().onError(req.cmd(), ERROR_CODE_SERVER_ERROR, "Server connection error");
            return false;
        }
        List<SharkPushRequest> requests = registerCommandSessions.get(req.cmd());
        if (requests != null && requests.size() > 0) {
            return false;
        }
        if (requests == null) {
            requests = new CopyOnWriteArrayList<>();
            registerCommandSessions.put(req.cmd(), requests);
        }
        requests.add(req);

        if (req.timeout() > 0) {
            handler.sendMessageDelayed(handler.obtainMessage(CODE_HANDLER_PUSH_TIMEOUT, req), req.timeout());
        }

        PushCommandStatus command = pushCommandStatus.get(req.cmd());
        if (command == null) {
            command = new PushCommandStatus();
            command.cmd = req.cmd();
            if (req.globalCmd()) {
                command.status = Status.REGISTER_SUCCESS;
            } else {
                command.status = Status.WAIT_REGISTER;
            }
            pushCommandStatus.put(req.cmd(), command);
        }

        // A command that is already registered or registering only gains the subscriber. Otherwise
        // it is sent now if logged in, or left waiting with a connection check requested.
        if((command.status != Status.REGISTER_SUCCESS)&&(command.status != Status.REGISTERING)){
            if(tunnelStatus() == 2){
                command.status = Status.REGISTERING;
                registerPushCmd(req.cmd(),1);
            }else{
                command.status = Status.WAIT_REGISTER;
                checkConnection();
            }
        }
        return true;
    }

    /**
     * Cancels the request's expiry first, and global commands stop there. When this request is the
     * command's last subscriber, the command is unregistered now if logged in, or marked
     * WAIT_UNREGISTER for the next login. That applies when it is registered or already in a
     * failed or waiting unregister state; in any other state its state entry is simply removed.
     */
    public void unRegisterPush(SharkPushRequest req) {
        handler.removeMessages(CODE_HANDLER_PUSH_TIMEOUT, req);
        if (req.globalCmd()) {
            return;
        }
        List<SharkPushRequest> reqList = registerCommandSessions.get(req.cmd());
        if (reqList != null) {
            // Counts as the last subscriber when the list is empty or holds only this request.
            if ((reqList.isEmpty() || (reqList.size()==1 && reqList.get(0)==req))&&pushCommandStatus.containsKey(req.cmd())){
                PushCommandStatus command = pushCommandStatus.get(req.cmd());
                if(command.status == Status.REGISTER_SUCCESS||command.status == Status.WAIT_UNREGISTER||command.status == Status.UNREGISTER_FAILED){
                    if(tunnelStatus() == 2){
                        command.status = Status.UNREGISTERING;
                        registerPushCmd(req.cmd(), 0);
                    }else{
                        command.status = Status.WAIT_UNREGISTER;
                        checkConnection();
                    }
                }else{
                    pushCommandStatus.remove(req.cmd());
                }
            }
            // The subscriber list is dropped once empty, so a later registerPush for the same name
            // starts a fresh list.
            reqList.remove(req);
            if(reqList.isEmpty()){
                registerCommandSessions.remove(req.cmd());
            }
        }
    }

    /**
     * Calls every subscriber's onError on its requested thread, then drops the one-shot
     * subscribers (those with a positive timeout). If none remain, the command's state entry is
     * removed.
     */
    private void registerPushCommandFailed(String cmd, final int status, final String error) {
        List<SharkPushRequest> requests = registerCommandSessions.get(cmd);
        if (requests != null && requests.size() > 0) {
            List<SharkPushRequest> callbackRequests = new ArrayList<>();
            for (final SharkPushRequest req : requests) {
                if (req.timeout() > 0) {
                    callbackRequests.add(req);
                }

                if (req.callbackOnMainThread()) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            req.callback().onError(req.cmd(), status, error);
                        }
                    });
                } else {
                    req.callback().onError(req.cmd(), status, error);
                }
            }

            //  指定callbac消息处理后，临时订阅取消订阅
            for (SharkPushRequest request : callbackRequests) {
                requests.remove(request);
            }
            if(requests.isEmpty()){
                pushCommandStatus.remove(cmd);
            }
        }
    }

    /**
     * Runs inline when already on the main thread and otherwise posts to it, so the callback may
     * run before or after this method returns.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * An empty or unchanged id is ignored; a new one triggers a login.
     */
    void updateUnionid(String unionid) {
        if (!TextUtils.isEmpty(unionid)) {
            if (!unionid.equals(this.unionid)) {
                SharkPushUtils.logMessage(TAG, "update unionid:" + unionid);
                this.unionid = unionid;
                registerPushToken();
            }
        }
    }

    /**
     * Synchronized. Posts a connection check only in the foreground, or in the background when the
     * config keeps the tunnel open there.
     */
    private synchronized void checkConnection() {
        if (CODE_TUNNEL_FOREGROUND == clientGround || (CODE_TUNNEL_BACKGROUND == clientGround && !NVGlobalConfig.instance().isCloseSharkPushTunnelInBackground())) {
            Message message = new Message();
            message.what = CODE_CHECK_CONNECTION;
            message.arg1 = CHECK_CODE;
            EventBus2.getInstance().post(message);
        }
    }

    /**
     * Keeps at most 50 ids: with 50 stored, the oldest is polled before the new one is offered.
     */
    private void addMessgeIdToQueue(long messageId) {
        if (pushMessageIds.size() >= 50) {
            pushMessageIds.poll();
        }
        pushMessageIds.offer(messageId);
    }

    /**
     * opType is stored on every call. opType 3 moves the current id into oldID and clears userid;
     * other types set a new non-empty id. Login is redone only when SharkPush reports ready, and
     * for those other types only when the id actually changed.
     */
    public void updateUserId(String userId, int opType) {
        this.userOptype = opType;
        if(opType != 3){
            if (!TextUtils.isEmpty(userId)) {
                if (!userId.equals(this.userid)) {
                    SharkPushUtils.logMessage(TAG, "update user:" + userId);
                    this.userid = userId;

                    if (SharkPush.isSharkPushReady()) {
                        registerPushToken();
                    }
                }
            }
        }else{
            oldID = this.userid;
            this.userid = "";
            if (SharkPush.isSharkPushReady()) {
                registerPushToken();
            }
        }
    }

    /**
     * Returns the full stack trace text for the failure reports.
     */
    private String getStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            throwable.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }

    /**
     * Returns the ground last sent to the server, which is NONEGROUND after a tunnel break.
     */
    public int getServiceGroundClient() {
        return serviceGround;
    }

    /**
     * Server degrade: status becomes 3 at once, then 't' seconds and code 'c' are read, and if
     * either is missing the rest is skipped. Every subscriber gets onError with that code, the
     * heartbeat and login timers are cancelled, and a forced heartbeat is set for t seconds plus
     * 10 ms. With t=60, isDegrade stays true for 60000 ms and the heartbeat fires at 60010 ms.
     */
    private void onReceiveDegrade(byte[] data) {
        setTunnelStatus(3);
        String msg = new String(data, 2, data.length - 2);
        try {
            JSONObject object = new JSONObject(msg);
            object.optInt("i", 0);
            final int time = object.getInt("t");
            final int status = object.getInt("c");
            degradeTime = System.currentTimeMillis() + time * 1000;
            for (String cmd : registerCommandSessions.keySet()) {
                List<SharkPushRequest> requests = registerCommandSessions.get(cmd);
                if (requests != null && requests.size() > 0) {
                    for (final SharkPushRequest req : requests) {
                        if (req.callbackOnMainThread()) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    req.callback().onError(req.cmd(), status,"Server connection error， retry after " + time);
                                }
                            });
                        } else {
                            req.callback().onError(req.cmd(), status, "Server connection error， retry after " + time);
                        }
                    }
                }
            }
            handler.removeMessages(CODE_HANDLER_HEARTBEAT);
            handler.removeMessages(CODE_HANDLER_LOGIN_TIMEOUT);
            handler.sendEmptyMessageDelayed(CODE_HANDLER_FORCE_HEARTBEAT, time * 1000 + 10); //预留10ms
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True while the global config disables the channel, or while the current time is at or before
     * degradeTime.
     */
    private synchronized boolean isDegrade() {
        return NVGlobalConfig.instance().isDegradeSharkpush() || (degradeTime > 0 && degradeTime >= System.currentTimeMillis());
    }


    /**
     * State of one command name on the server. isWaitUnRegister covers the three unregister
     * states, which the register reply and resetCommandStatus treat apart from the register
     * states.
     */
    private static class PushCommandStatus {
        Status status;
        String cmd;

        boolean isWaitUnRegister(){
            return status == Status.WAIT_UNREGISTER || status == Status.UNREGISTER_FAILED || status == Status.UNREGISTERING;
        }
    }

    /**
     * One register or unregister call, also posted as its own timeout runnable. run() does work
     * only if the reply has not already removed it from runningRequests. It then marks every named
     * command failed and, while the tunnel is up, resends the same batch under a new id.
     */
    private class RegisterCommandRequest implements Runnable {

        String cmd;
        int id;
        int action; //1:register  0:unregister
        long startTime;

        RegisterCommandRequest(String cmd, int id, int action) {
            this.cmd = cmd;
            this.id = id;
            this.action = action;
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            RegisterCommandRequest request = runningRequests.remove(id);//timeout
            if (request != null) {
                String[] cmds = request.cmd.split("\\|");
                for(String cmd:cmds){
                    PushCommandStatus status = pushCommandStatus.get(cmd);
                    if(status!=null){
                        if (action == 0) {
                            SharkPushUtils.logMessage(TAG, "unregister command failed: timeout cmd:" + cmd);
                            status.status = Status.UNREGISTER_FAILED;
                        } else {
                            SharkPushUtils.logMessage(TAG, "register command failed: timeout cmd:" + cmd);
                            status.status = Status.REGISTER_FAILED;
                        }
                    }
                }
                SharkPushUtils.reportResultWithExtra(TAG + "/register", -200, "command:" + request.cmd + " action:" + action, (int) (System.currentTimeMillis() - startTime));
                if (isTunnelReady) {
                    registerPushCmd(request.cmd, request.action);  //注册也通过这里进行再注册
                }
            }
        }
    }
}
