/*
 * Keeps one WebSocket connection to a live-load server and rebroadcasts file-change pushes inside
 * the app. The server is a local one at IP and port, or a fixed remote endpoint when a token is
 * set. OkHttp reports connection events to this listener: onOpen stores the socket and, on token
 * connections, sends an auth message and starts a heartbeat loop on a dedicated handler thread.
 * Each heartbeat id enters heartFlag as false, a tag-4 reply flips it true, and a check one second
 * later reconnects if it is still false. Failed sends are buffered and retried before the next
 * send.
 */
package com.dianping.picassocontroller.debug;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoEnvironment;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveLoadWebSocketClient extends WebSocketListener {

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile LiveLoadWebSocketClient instance = null; //唯一实例

    private String socketPort; // 8882
    private String localServerIP; // localhost

    private WebSocket webSocket; // 当前socket链接
    private Boolean isWebSocketOpen = false; // 是否链接成功

    /**
     * Reset to false by each startWebSocket and set true while a delayed reconnect is pending, so
     * close and check events cannot queue a second one.
     */
    private Boolean lockReconnect; // 用来控制所有Socket请求机会是单次的

    /**
     * Incremented for every outgoing message; the same ids are the keys of heartFlag.
     */
    private int sendId = 300000; // 主动发送的id初始位置
    /**
     * Random per client object and sent inside each message's data.
     */
    private String uuid = UUID.randomUUID().toString();

    /**
     * Filled when socket.send returns false; flushed in order at the start of the next
     * sendMsgToServer call.
     */
    private ArrayList<String> msgBuffer = new ArrayList<>(); // 在断链时保存离线消息

    private Boolean heartStart = false; // 是否启动心跳
    /**
     * Heartbeat id to answered flag: false when sent, true once the server echoes tag 4 with that
     * id; the check removes the entry.
     */
    private ConcurrentHashMap<String, Boolean> heartFlag = new ConcurrentHashMap<>(); // 心跳标记位
    
    // live load 鉴权
    public String token;

    /**
     * Runs heartbeat sends, heartbeat checks and delayed reconnects one at a time on the
     * "LiveLoadWebSocket" thread.
     */
    private final Handler handler;

    private static final int MSG_ID_HEARTBEAT_SEND = 1;
    private static final int MSG_ID_HEARTBEAT_CHECK = 2;

    static {
        b.a("0e7d7d30aab398ec69dee0d056d6510c");
    }

    private LiveLoadWebSocketClient() {

        HandlerThread handlerThread;
        //启动一个WebSocket专属子线程
        handlerThread = new HandlerThread("LiveLoadWebSocket");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A send re-posts itself every 3000 ms, and each send posts a check 1000 ms later.
                // For example, sends run at 0, 3000 and 6000 ms, and checks run at 1000, 4000 and
                // 7000 ms.
                switch (msg.what) {
                    case MSG_ID_HEARTBEAT_SEND: // 心跳检测
                        sendHeartMsg();
                        sendEmptyMessageDelayed(MSG_ID_HEARTBEAT_SEND, 3000);
                        break;
                    case MSG_ID_HEARTBEAT_CHECK: // 心跳检测确认结果执行函数
                        String msgId = (String) msg.obj;
                        Boolean result = heartFlag.get(msgId);
                        // False here means no tag-4 reply with this id arrived within the
                        // one-second window.
                        if (!result) {
                            socketReconnect();
                        }
                        // Dropping the entry keeps the map from growing with every heartbeat.
                        heartFlag.remove(msgId);
                        break;
                }
            }
        };
    }

    public static LiveLoadWebSocketClient getInstance() {
        if (instance == null) {
            synchronized (LiveLoadWebSocketClient.class) {
                if (instance == null) {
                    instance = new LiveLoadWebSocketClient();
                    // Default port, set once at creation; startWebSocketWithParams overwrites it.
                    instance.socketPort = "8882";
                }
            }
        }
        return instance;
    }

    // 当前是否有ws链接
    private WebSocket getWebSocket() {
        return webSocket;
    }

    /**
     * 无鉴权本地服务器进行socket连接
     */
    public void startWebSocketWithParams(String localServerIP, String socketPort) {
        // Stored in fields because later reconnects call startWebSocket and read them again.
        this.localServerIP = localServerIP;
        this.socketPort = socketPort;
        startWebSocket();
    }

    private void startWebSocket() {
        // 判断当前链接是否存活
        if (getWebSocket() != null) {
            closeSocket();
        }
        String URL;
        if (!TextUtils.isEmpty(token)) {
            URL = "ws://appmock.vendor.example/netherswap/websocket/app/ws";
        } else {
            if (TextUtils.isEmpty(this.localServerIP)) {
                this.localServerIP = "localhost";
            }
            URL = "ws://" + localServerIP + ":" + socketPort + "/app/ws";
        }
        // 建立新链接
        OkHttpClient okClient = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(URL).build();
        // Connects asynchronously; the webSocket field is only replaced when onOpen fires.
        okClient.newWebSocket(request, this);
        // Reopens the gate so a later close can schedule another reconnect.
        this.lockReconnect = false;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private void heartCheck() {
        handler.sendEmptyMessage(MSG_ID_HEARTBEAT_SEND);
    }

    private void socketReconnect() {
        // isSocketAlive sends a probe frame, so a reconnect is scheduled only when that send
        // fails.
        if (!this.lockReconnect && !isSocketAlive()) {
            this.lockReconnect = true;
            // Runs on the handler thread after 2000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startWebSocket();
                }
            }, 2 * 1000);
        }
    }

    private void sendMsgToServer(String sendMsg) {
        WebSocket socket = getWebSocket();
        if (socket == null) {
            return;
        }

        // 先将离线保存的消息进行发送
        Iterator<String> bufferIterator = msgBuffer.iterator();
        while (bufferIterator.hasNext()) {
            Boolean result = socket.send(bufferIterator.next());
            if (result) {
                bufferIterator.remove();
            }
        }
        // 再将当前消息进行发送
        Boolean result = socket.send(sendMsg);
        if (!result) {
            msgBuffer.add(sendMsg);
        }
    }

    public void closeSocket() {
        if (getWebSocket() != null) {
            // OkHttp's cancel drops queued frames and closes at once, without a close handshake.
            getWebSocket().cancel();
        }
    }

    public Boolean isSocketAlive() {
        // Sends the literal "ConnectTest" frame; OkHttp's send returns false once the socket is
        // closing or cancelled.
        return webSocket != null && webSocket.send("ConnectTest");
    }

    public String getSocketPort() {
        return socketPort;
    }

    /**
     * 发送Log的Socket
     */
    public synchronized void sendLogMsg(String sendMessage, int sendType) {
        JSONBuilder builder = new JSONBuilder();
        builder.put("id", String.valueOf(sendId++));
        builder.put("tag", "1");
        // Local-server messages carry no token.
        if (!isLocalServer()) {
            builder.put("token", token);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", uuid);
            jsonObject.put("type", String.valueOf(sendType));
            jsonObject.put("message", sendMessage);
        } catch (JSONException e) {
        }
        builder.put("data", jsonObject);
        sendMsgToServer(builder.toString());
    }

    /**
     * 平台连接 发送onOpen鉴权消息
     */
    private synchronized void sendTokenMsg() {
        JSONBuilder builder = new JSONBuilder();
        builder.put("id", String.valueOf(sendId++));
        builder.put("tag", "0");
        if (!isLocalServer()) {
            builder.put("token", token);
        }
        JSONBuilder jsonObject = new JSONBuilder();
        jsonObject.put("uuid", uuid);
        builder.put("data", jsonObject);
        sendMsgToServer(builder.toString());
    }

    /**
     * 发送心跳包
     */
    private synchronized void sendHeartMsg() {
        JSONBuilder builder = new JSONBuilder();
        String msgId = String.valueOf(sendId++);
        builder.put("id", msgId);
        builder.put("tag", "4");
        builder.put("token", token);
        JSONBuilder jsonObject = new JSONBuilder();
        jsonObject.put("uuid", uuid);
        jsonObject.put("message", "ping");
        builder.put("data", jsonObject);
        sendMsgToServer(builder.toString());
        // The flag is recorded after sending; the check posted below reads it 1000 ms later.
        heartFlag.put(msgId, false); // 将心跳包返回结果付初始值
        handler.sendMessageDelayed(Message.obtain(handler, MSG_ID_HEARTBEAT_CHECK, msgId), 1000);
    }

    private void fileChangeBroadcast(String changeMessage) {
        if (PicassoEnvironment.globalContext != null) {
            Intent intent = new Intent();
            // Receivers match on this action and read the "fileChange" extra.
            intent.setAction("PicassoJSFileChanged");
            intent.putExtra("fileChange", changeMessage);
            LocalBroadcastManager.getInstance(PicassoEnvironment.globalContext).sendBroadcast(intent);
        }
    }

    private Boolean isLocalServer() {
        return TextUtils.isEmpty(token);
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.d("WebSocket", "onOpen");
        this.webSocket = webSocket;
        this.isWebSocketOpen = true;
        // Local-server connections neither authenticate nor start the heartbeat.
        if (!isLocalServer()) {
            sendTokenMsg();
            // heartStart is never reset, so one heartbeat loop serves every later reconnect.
            if (!this.heartStart) {
                heartCheck(); // 启动心跳检测
                this.heartStart = true;
            }
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            // Tag 2 is a file change; its data object is forwarded as a JSON string.
            if (jsonObject.optString("tag").equals("2")) {
                JSONObject data = jsonObject.optJSONObject("data");
                fileChangeBroadcast(data.toString());
            }
            if (jsonObject.optString("tag").equals("4")) {
                // Marks the heartbeat with the echoed id as answered before its check runs.
                heartFlag.put(jsonObject.optString("id"), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Log.d("WebSocket", "接收byteString消息");
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.d("WebSocket", "onClosing");
        this.isWebSocketOpen = false;
        // onClosing and onClosed both call this; lockReconnect keeps the second call from
        // scheduling another attempt.
        socketReconnect();
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.d("WebSocket", "onClosed");
        this.isWebSocketOpen = false;
        socketReconnect();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.d("WebSocket", "onFailure");
        // No reconnect is scheduled here; after a failure, recovery comes from the heartbeat
        // check, so only token connections recover on their own.
        webSocket.cancel();
        this.isWebSocketOpen = false;
    }
}
