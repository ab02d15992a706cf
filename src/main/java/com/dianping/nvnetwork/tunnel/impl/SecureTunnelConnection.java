/*
 * Runs one tunnel connection over a socket, sending and receiving every packet through a
 * SecureProtocol and leaving key exchange and payload encryption to a per-connection
 * SocketSecureManager. setTunnel and setSocket must come before init(), which starts a reader
 * thread. That thread reads packets, dispatches each by its flag to handlers that pass results to
 * the owning Tunnel, and closes the connection when its loop ends. startPing() registers with the
 * secure manager, starts key exchange and a 30-second heartbeat thread whose timestamps feed
 * rtt(). Outgoing packets all pass through one synchronized write, and close() tears down and
 * reports its fail code only once.
 */
package com.dianping.nvnetwork.tunnel.impl;

import android.os.Message;
import android.text.TextUtils;

import com.dianping.networklog.NetWorkLog;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.tunnel.BlackWhiteList;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureCell;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvnetwork.tunnel.Tunnel;
import com.dianping.nvnetwork.tunnel.TunnelConnection;
import com.dianping.nvnetwork.tunnel.TunnelRequest;
import com.dianping.nvnetwork.tunnel.TunnelResponse;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;
import com.dianping.nvnetwork.util.Log;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecureTunnelConnection implements SocketSecureCell, TunnelConnection {
    /**
     * Set by the reader thread to the exception that ended its receive loop.
     */
    private Exception error;
    /**
     * Code handed to tunnel.postBroke on close: the reader sets -156 for I/O errors, -160, -167 or
     * -168 for server refusals, and close() turns -1 into -152.
     */
    private int failCode;
    /**
     * Heartbeat timing, in tunnel.timestamp() units: ping() sets the send time, a pong (flag 0)
     * sets the response time, and lastPingRtt keeps the difference of the last answered ping.
     */
    private long lastPingSendTime;
    private long lastPingRespTime;
    private long lastPingRtt;
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Object tag;
    private Tunnel tunnel;
    private String headers = "{}";
    /**
     * Guards init() so a second call cannot start a second reader thread.
     */
    private boolean isInit = false;
    /**
     * Created on the first startPing() call only; later calls skip thread creation because it is
     * non-null.
     */
    private Thread pingThread = null;
    /**
     * Volatile because the ping thread reads it without taking closeLock; it is only written
     * inside closeLock.
     */
    private volatile boolean close = false;
    /**
     * Makes the test-and-set in close() atomic, so exactly one caller runs the teardown.
     */
    private final Object closeLock = new Object();
    /**
     * Packet writer used only from the synchronized write; the reader thread has its own
     * protocolRead instance, so the two threads never share one protocol object.
     */
    private SecureProtocol protocolWrite = new SecureProtocol() {
        @Override
        public boolean loggable() {
            return SecureTunnelConnection.this.loggable();
        }

        @Override
        public void log(String str) {
            SecureTunnelConnection.this.log(str);
        }
    };
    /**
     * Handles key exchange, building outgoing packets and decrypting incoming ones; its
     * isEncrypted() state decides whether send() may go ahead.
     */
    private SocketSecureManager secureManager;

    static {
        b.a("3268d6199af8cb92af7ae5d1f476f8c0");
    }

    /**
     * Each connection gets its own secure manager, with b2 key signing switched on or off from
     * global config at construction time.
     */
    public SecureTunnelConnection() {
        secureManager = SocketSecureManager.newInstance();
        secureManager.enableSignB2key(NVGlobalConfig.instance().isSignB2key());
    }

    @Override
    public void setTunnel(Tunnel tunnel) {
        if (tunnel != null) {
            this.tunnel = tunnel;
        }
    }

    @Override
    public void setSocket(Socket socket) {
        if (socket != null) {
            this.socket = socket;
        }
        if (this.socket != null) {
            try {
                outputStream = this.socket.getOutputStream();
            } catch(IOException e) {
                e.printStackTrace();
            }
            try {
                inputStream = this.socket.getInputStream();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    @Override
    public void setModel(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getModel() {
        return this.tag;
    }

    /**
     * Always true here, so send() and startPing() start key exchange whenever the manager is not
     * yet encrypted, and HTTP and shark packets are marked secure.
     */
    public boolean isPassEncrypt() {
        return true;
    }

    @Override
    public void init() {
        if (isInit)
            return;
        if (socket == null || tunnel == null)
            return;
        isInit = true;
        new Thread("tunnel_in") {
            // Reader-side protocol instance, used only by this thread.
            private SecureProtocol protocolRead = new SecureProtocol() {
                @Override
                public boolean loggable() {
                    return SecureTunnelConnection.this.loggable();
                }

                @Override
                public void log(String str) {
                    SecureTunnelConnection.this.log(str);
                }
            };

            @Override
            public void run() {
                try {
                    // Covers the case where setSocket could not obtain the input stream.
                    if (inputStream == null) {
                        inputStream = socket.getInputStream();
                    }
                    // The loop ends on a null packet or flag -1, a decryption failure, or an
                    // exception from a handler (flags 3 and 6, or a bad white/black list); every
                    // exit reaches close() in the finally block.
                    while (socket.isConnected()) {
                        SecureProtocolData resulet = protocolRead.read(inputStream);

                        if (resulet == null || resulet.flag == -1) {
                            break;
                        }

                        // Secure packets are decrypted before dispatch, so the handlers below read
                        // plaintext from resulet.array.
                        if (resulet.isSecure && !SecureTools.isEmpty(resulet.payload)) {
                            try {
                                handlerDecodeData(resulet);
                            } catch (Exception e) {
                                // A decryption failure ends the loop without setting failCode.
                                Log.d("fail to encrypt data by DES : " + e.getMessage());
                                break;
                            }
                        }
                        // Secure-protocol packets carry their type in flag; copying it into
                        // encryptFlag matches handlerResponse and HandlerErrorStatus, which fill
                        // encryptFlag before the same manager call.
                        if (SecureProtocol.DataPacketType.isSecureProtocol(resulet.flag)) {
                            resulet.encryptFlag = resulet.flag;
                            secureManager.handlerSecureProtocol(SecureTunnelConnection.this, resulet);
                        } else if (resulet.flag == 0) {
                            // 收到 pong 包
                            lastPingRespTime = timestamp();
                            // E.g. ping sent at 1000 and pong at 1042 gives lastPingRtt 42.
                            lastPingRtt = lastPingRespTime - lastPingSendTime;
                            if (loggable()) {
                                log("ping in " + lastPingRtt + "ms");
                            }
                        } else if (resulet.flag == 2) {
                            handlerWhiteBlackList(resulet);
                        } else if (resulet.flag == 3) {
                            // Throwing here leaves the loop; since this is not an IOException, the
                            // catch keeps -160 and close() reports it.
                            failCode = -160;
                            throw new Exception("tunnel server register fail");
                        } else if (resulet.flag == 6) {
                            // Same path as flag 3, reported as -167.
                            failCode = -167;
                            throw new Exception("tunnel server has been full");
                        } else if (resulet.flag == 83) {
                            handlerIPList(resulet);
                        } else if (resulet.flag == 103) {
                            // A response packet without an array is dropped.
                            if ((resulet.array != null))
                                handlerResponse(resulet);
                        } else if (resulet.flag == 69) {
                            HandlerErrorStatus(resulet);
                        } else if (resulet.flag == 151) {
                            handlerSharkResponse(resulet);
                        } else if (resulet.flag == 70) {
                            // Flag 70 is ignored unless receipt failover is enabled in global
                            // config.
                            if (NVGlobalConfig.instance().getUseReceiptFailover()) {
                                handlerServerMiddleStatus(resulet);
                            }
                        } else {
                            if (loggable()) {
                                log("unsupported tunnel type " + resulet);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Full stack trace goes both to the tunnel log (when loggable) and to the
                    // network log.
                    String err = android.util.Log.getStackTraceString(e);
                    if (loggable()) {
                        log("recv error :" + err);
                    }

                    NetWorkLog.w("recv error :" + err);

                    error = e;
                    // Only I/O errors overwrite failCode; other exceptions keep the code set
                    // before the throw.
                    if (e instanceof IOException) {
                        failCode = -156;
                    }
                } finally {
                    // Runs on every exit, including a normal break, so the tunnel always learns
                    // the connection broke.
                    close();
                }
            }

            // Passes the raw array to the tunnel as a message with what 4; a packet without an
            // array is dropped.
            private void handlerSharkResponse(SecureProtocolData resulet) {
                if (resulet.array != null) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = resulet.array;
                    SecureTunnelConnection.this.tunnel.postNotifyMessage(SecureTunnelConnection.this, msg);
                }
            }

            // Expects a JSON array of objects with host "s" and port "p", e.g. [{"s":"h","p":443}]
            // yields one InetSocketAddress; any bad entry drops the whole list and nothing is
            // posted.
            private void handlerIPList(SecureProtocolData resulet) {
                if (SecureTools.isEmpty(resulet.array)) {
                    return;
                }
                SecureTools.ParseData rsp = SecureTools.parseData(resulet.zip, resulet.array);
                if (SecureTools.isEmpty(rsp.secureLoad)) {
                    return;
                }
                SocketAddress[] adds;
                try {
                    JSONArray jsonArray = new JSONArray(rsp.secureLoad);
                    int length = jsonArray.length();
                    adds = new SocketAddress[length];
                    for (int i = 0; i < length; i++) {
                        JSONObject srv = jsonArray.getJSONObject(i);
                        adds[i] = new InetSocketAddress(srv.getString("s"), srv.getInt("p"));
                    }
                    tunnel.postLoadbalance(SecureTunnelConnection.this, adds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A missing or non-positive "t" (optInt gives 0 when absent) sets failCode -168 and
            // throws a plain Exception, which the JSONException catch does not stop, so the
            // connection closes. A missing "wl" or "bl" passes null to BlackWhiteList.
            private void handlerWhiteBlackList(SecureProtocolData result) throws Exception {
                // 服务器返回白名单与黑名单
                if (SecureTools.isEmpty(result.array)) {
                    return;
                }
                SecureTools.ParseData rsp = SecureTools.parseData(result.zip, result.array);
                if (SecureTools.isEmpty(rsp.secureLoad)) {
                    return;
                }
                JSONArray wl, bl;
                try {
                    JSONObject jsonObject = new JSONObject(rsp.secureLoad);
                    int timeout = jsonObject.optInt("t");
                    if (timeout <= 0) {
                        // do close
                        failCode = -168;
                        throw new Exception("tunnel does not support tunnel");
                    }
                    wl = jsonObject.optJSONArray("wl");
                    bl = jsonObject.optJSONArray("bl");
                    BlackWhiteList bw = new BlackWhiteList(wl, bl);
                    if (loggable()) {
                        log("tunnel reged, wl=" + wl + ", bl=" + bl);
                    }
                    SecureTunnelConnection.this.tunnel.postReged(SecureTunnelConnection.this, bw);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // "i" and "c" are required; if either is missing, getString or getInt throws, the
            // catch swallows it, and no response is posted for that id.
            private void handlerResponse(SecureProtocolData result) {
                TunnelResponse resp = new TunnelResponse();
                try {
                    // json 数据
                    SecureTools.ParseData rsp = SecureTools.parseData(result.zip, result.array);
                    JSONObject jsonObject = new JSONObject(rsp.secureLoad);
                    resp.id = jsonObject.getString("i");
                    resp.statusCode = jsonObject.getInt("c");
                    resp.headers = jsonObject.optJSONObject("h");
                    resp.body = rsp.rsp;
                    // "s" defaults to -1; the response is posted first, and the secure manager
                    // runs only when "s" names a secure exception type.
                    result.encryptFlag = jsonObject.optInt("s", -1);
                    SecureTunnelConnection.this.tunnel.postResponse(resp);
                    if (SecureProtocol.DataPacketType.isSecureException(result.encryptFlag)) {
                        secureManager.handlerSecureProtocol(SecureTunnelConnection.this, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Needs a non-empty payload holding request info with "i" to find the request id. When
            // "s" is present it is mapped to -140..-143; other values leave the default status.
            // That response is posted only if an id was found, but the secure manager is called
            // either way. A missing "s" posts -144 even without an id, and any parse error drops
            // the packet silently.
            private void HandlerErrorStatus(SecureProtocolData result)
            {
                if (!SecureTools.isEmpty(result.payload)) {

                    SecureTools.ParseData rsp = SecureTools.parseData(result.zip, result.array);
                    if (SecureTools.isEmpty(rsp.secureLoad)) {
                        return;
                    }

                    TunnelResponse resp = new TunnelResponse();
                    JSONObject reqInfo, secureError;
                    try{
                        secureError = new JSONObject(rsp.secureLoad);
                        if( !SecureTools.isEmpty(result.payload) )
                        {
                            reqInfo = new JSONObject(result.payload);
                            if( reqInfo.has( "i" ) )
                            {
                                resp.id = reqInfo.getString("i");
                            }
                        }

                        if( secureError.has( "s" ) ){
                            result.encryptFlag = secureError.getInt("s");
                            if (result.encryptFlag == SecureProtocol.DataPacketType.KEY_EXPIRED_RESPONSE.getType())
                            {
                                resp.statusCode = -140;
                            }
                            else if (result.encryptFlag == SecureProtocol.DataPacketType.TID_NOEXIST_RESPONSE.getType())
                            {
                                resp.statusCode = -141;
                            }
                            else if (result.encryptFlag == SecureProtocol.DataPacketType.KEY_NOEXIST_RESPONSE.getType())
                            {
                                resp.statusCode = -142;
                            }
                            else if (result.encryptFlag == SecureProtocol.DataPacketType.KEY_TIMEOUT_RESPONSE.getType())
                            {
                                resp.statusCode = -143;
                            }

                            if(!TextUtils.isEmpty((resp).id)){
                                tunnel.postResponse(resp);
                            }

                            secureManager.handlerSecureProtocol(SecureTunnelConnection.this, result);
                        }else {
                            resp.statusCode = -144;
                            tunnel.postResponse(resp);
                        }
                    }catch (Exception e){
                        return;
                    }
                }
            }

            // Decrypts in place: payload must be JSON with non-empty "b" and "t", from which the
            // manager derives a key. If the fields are missing or no key is found, array stays as
            // received. Parse or decrypt exceptions propagate and end the reader loop.
            private void handlerDecodeData(SecureProtocolData resulet) throws Exception {
                JSONObject jsonObject = new JSONObject(resulet.payload);
                if (jsonObject.has("b") && jsonObject.has("t")) {
                    String filed = jsonObject.getString("b");
                    String token = jsonObject.getString("t");
                    if (SecureTools.isEmpty(filed) || SecureTools.isEmpty(token))
                        return;
                    String b2Key = secureManager.getB2keyByB2(token, filed);
                    if (!SecureTools.isEmpty(b2Key)) {
                        resulet.array = secureManager.decryptData(resulet.array, b2Key);
                        log("decryptData,b2key value : ");
                    }
                }
            }

            private void handlerServerMiddleStatus(SecureProtocolData result) {
                try {
                    // Decoded with the platform default charset; "s" defaults to 0 and "i" to null
                    // when absent.
                    String json = new String(result.array);
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.optInt("s", 0);
                    String id = jsonObject.optString("i", null);
                    tunnel.postServerMiddleStatus(SecureTunnelConnection.this, status, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }.start();
    }

    @Override
    public void register() throws Exception {
        StringBuilder headerInfo = new StringBuilder();
        headerInfo.append("{");
        headerInfo.append("d:\"").append(tunnel.getDpid()).append("\",");
        String token = tunnel.getToken();
        if (token != null) {
            headerInfo.append("t:\"").append(token).append("\",");
        }
        headerInfo.append("b:\"").append(1).append("\",")
                .append("v:\"").append(tunnel.getVersion()).append("\"")
                .append("}");
        SecureProtocolData writer = new SecureProtocolData();
        writer.flag = SecureProtocol.DataPacketType.REGISTER.getType();
        writer.securePayload = headerInfo.toString();
        write(writer);
    }

    @Override
    public void startPing() {
        if (pingThread == null) {
            secureManager.addSocketSecureHandler(SecureTunnelConnection.this);
            // 先发秘钥交换协议
            Message message = new Message();
            message.what = 1;
            tunnel.postNotifyMessage(SecureTunnelConnection.this, message);
            if (!secureManager.isEncrypted() && isPassEncrypt()) {
                secureManager.init();
            }
            pingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Every 30 s: if the last ping is unanswered, close once the client timeout is
                    // exceeded, else skip this round; otherwise send a new ping. With a 60000
                    // timeout and no pong, checks at about 30000 and 60000 pass and the one at
                    // about 90000 closes. A timeout of zero or less never closes and never
                    // re-pings.
                    while (!close) {
                        try {
                            Thread.sleep(30000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (lastPingSendTime > lastPingRespTime) {
                            if (tunnel.defaultClientTimeout() > 0
                                    && timestamp() - lastPingSendTime > tunnel.defaultClientTimeout()) {
                                //超时处理
                                String des = "";
                                try {
                                    // Remote host for the monitoring record, empty when the socket
                                    // has no address.
                                    des = socket.getInetAddress().getHostAddress();
                                } catch (Exception e) {
                                    des = "";
                                }
                                Log.d("Tunnel ping timeout~");
                                // Records the ping timeout with code -158 before closing.
                                NVGlobal.monitorService().pv3(0L, "ping_timeout", 0, 1, -158, 0, 0, 0, des);
                                close();
                            }
                            continue;
                        }
                        try {
                            Log.d("Tunnel start ping~.");
                            ping();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed ping write closes the connection, which also ends this
                            // loop.
                            close();
                        }
                    }
                }
            });
            pingThread.start();
        }
        submitDeviceInfo();
    }

    @Override
    public int rtt() {
        if (lastPingSendTime == 0) {
            return Integer.MAX_VALUE;
        }
        long rtt = lastPingRespTime - lastPingSendTime;
        if (rtt < 0) {
            // waiting ping
            long ttl = timestamp() - lastPingSendTime;
            return (int) Math.min(Integer.MAX_VALUE, Math.max(this.lastPingRtt, ttl));
        } else {
            return (int) Math.min(Integer.MAX_VALUE, rtt);
        }
    }

    @Override
    public void notifyConnectionMessage(Message msg) {
        if (msg != null && msg.what == 150) {
            SecureProtocolData writer = new SecureProtocolData();
            boolean sec = true;
            try {
                byte[] shark = (byte[]) msg.obj;
                writer.flag = 150;
                writer.isSecure = isPassEncrypt();
                writer.source = shark;
            } catch (Exception e) {
                sec = false;
                e.printStackTrace();
            }
            if (sec) {
                try {
                    write(writer);
                } catch (IOException e) {
                    // 发送 shark 异常，直接断开链接
                    close();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sent with the same DISTRIBUTION_REQUEST type as loadbalance(); a JSON error is only printed,
     * but a write failure closes the connection.
     */
    private void submitDeviceInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("i", NVGlobal.appId()); // appid
            jsonObject.put("v", NVGlobal.appVersion()); // app version
            jsonObject.put("p", 1);
            jsonObject.put("u", NVGlobal.unionid());
            SecureProtocolData writer = new SecureProtocolData();
            writer.flag = SecureProtocol.DataPacketType.DISTRIBUTION_REQUEST.getType();
            writer.securePayload = jsonObject.toString();
            write(writer);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            close();
        }
    }

    @Override
    public void loadbalance() throws Exception {
        StringBuilder headerInfo = new StringBuilder();
        headerInfo.append("{");
        headerInfo.append("d:\"").append(tunnel.getDpid()).append("\",");
        String token = tunnel.getToken();
        if (token != null) {
            headerInfo.append("t:\"").append(token).append("\",");
        }
        headerInfo.append("b:\"").append(1).append("\",")
                .append("v:\"").append(tunnel.getVersion()).append("\"")
                .append("}");
        SecureProtocolData writer = new SecureProtocolData();
        writer.flag = SecureProtocol.DataPacketType.DISTRIBUTION_REQUEST.getType();
        writer.securePayload = headerInfo.toString();
        write(writer);
    }

    @Override
    public void ping() throws Exception {
        // The send time is recorded before writing, so until a pong arrives rtt() and the ping
        // thread treat this ping as pending.
        this.lastPingSendTime = timestamp();
        SecureProtocolData writer = new SecureProtocolData();
        writer.flag = SecureProtocol.DataPacketType.HEARTBEAT.getType();
        write(writer);
    }

    @Override
    public void close() {
        boolean first;
        synchronized (closeLock) {
            first = !close;
            close = true;
        }
        if (first) {
            if (pingThread != null) {
                pingThread.interrupt();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                secureManager.removeSocketSecureHandler(SecureTunnelConnection.this);
                socket.close();
            } catch (Exception e) {
            }
            // -1 is reported as -152.
            if (failCode == -1) {
                failCode = -152;
            }
            tunnel.postBroke(this, failCode);  //发送消息给上层处理
            Message message = new Message();
            message.what = 2;
            tunnel.postNotifyMessage(this, message);
        }
    }

    @Override
    public void send(TunnelRequest req) throws Exception {
        if (req.isNeedEncrypt && !secureManager.isEncrypted()) {
            tunnel.postNoSecure(req.id);
            return;
        }
        boolean opensec = isPassEncrypt();
        if (!secureManager.isEncrypted() && opensec) {
            secureManager.init();
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("m", req.method);
        jsonObject.put("h", req.headers == null ? new JSONObject() : req.headers);
        jsonObject.put("u", req.url);
        jsonObject.put("i", req.id);
        // Timeout precedence: the request's own positive value, else the tunnel's positive
        // default, else no "t" at all.
        if (req.timeout > 0) {
            // 优先使用单个请求设置的超时时间
            jsonObject.put("t", req.timeout);
        } else if (tunnel.defaultServerTimeout() > 0) {
            jsonObject.put("t", tunnel.defaultServerTimeout());
        }

        SecureProtocolData writer = new SecureProtocolData();
        writer.flag = SecureProtocol.DataPacketType.HTTP_REQUEST.getType();
        writer.securePayload = jsonObject.toString();
        writer.isSecure = opensec;
        writer.id = req.id;
        writer.source = req.buffer;
        writer.zip = req.zip;
        write(writer, req);
    }

    private void write(final SecureProtocolData writer, TunnelRequest req) throws IOException {
        // createProtocolData fills payload, array, isSecure and the length fields that the framing
        // write below reads.
        secureManager.createProtocolData(writer);
        // If the manager left the packet unencrypted for a request that needs encryption, the
        // tunnel gets a -146 response instead of the packet being sent.
        if (req.isNeedEncrypt && !writer.isSecure) {
            // 需要加密，但没有加密
            TunnelResponse resp = new TunnelResponse();
            resp.id = req.id;
            resp.statusCode = -146;
            tunnel.postResponse(resp);
        } else {
            write(writer.flag, writer.payload, writer.array, writer.isSecure, writer.totalLength, writer.noSecureLength);
        }
    }

    private void write(final SecureProtocolData writer) throws IOException {
        secureManager.createProtocolData(writer);
        write(writer.flag, writer.payload, writer.array, writer.isSecure, writer.totalLength, writer.noSecureLength);
    }

    /**
     * Synchronized so packets from the ping thread and callers are written whole, one at a time;
     * the output stream is fetched lazily if setSocket could not get it.
     */
    private synchronized void write(final int flag, final String payload,
                                    final byte[] bytes, final boolean isSecure,
                                    final int totalLength, final int noSecureLength) throws IOException {
        if (outputStream == null) {
            outputStream = socket.getOutputStream();
        }
        protocolWrite.write(outputStream, flag, payload, bytes, isSecure, totalLength, noSecureLength);
    }

    @Override
    public String toString() {
        SocketAddress remote = socket.getRemoteSocketAddress();
        if (remote == null) {
            return socket.toString();
        }
        return remote.toString();
    }

    /**
     * Logging and time are delegated to the tunnel, so ping times share the tunnel's clock.
     */
    private boolean loggable() {
        return tunnel.loggable();
    }

    private void log(String text) {
        tunnel.log(this + " " + text);
    }

    private long timestamp() {
        return tunnel.timestamp();
    }


    @Override
    public long getLastPingSendTime() {
        return lastPingSendTime;
    }

    @Override
    public long getLastPingRespTime() {
        return lastPingRespTime;
    }

    @Override
    public boolean writeSecure(SecureProtocolData writer) {
        boolean succ = true;
        try {
            write(writer);
        } catch (IOException e) {
            succ = false;
            e.printStackTrace();
            close();
        }
        return succ;
    }

    @Override
    public boolean isSocketConnected() {
        // Reports whether the socket was ever connected, not whether the peer is still there.
        return socket.isConnected();
    }

    @Override
    public InetAddress getSecureSocketAddress() {
        // Local address of the socket, or null before a socket is set.
        return socket != null ? socket.getLocalAddress() : null;
    }

    @Override
    public void readSecure(SocketSecureCell cell) {

    }

    @Override
    public void notifyMessage(Message msg) {

    }
}
