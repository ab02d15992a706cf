/*
 * Speaks the Shark tunnel packet protocol on top of BaseTunnelConnection. register, loadbalance
 * and send build SecureProtocolData packets with JSON payloads and write them;
 * handlerDataPacketProtocol parses incoming packets and posts their results to the owning Tunnel.
 * Scheduling also goes through the Tunnel, so setTunnel needs a non-null tunnel before startPing,
 * the packet writers or handlers run. failCode records why the connection closed and reaches the
 * tunnel through postBroke in connectionClosed.
 */
package com.dianping.nvnetwork.tunnel2;

import android.os.Message;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.tunnel.BlackWhiteList;
import com.dianping.nvnetwork.tunnel.Tunnel;
import com.dianping.nvnetwork.tunnel.TunnelConnection;
import com.dianping.nvnetwork.tunnel.TunnelRequest;
import com.dianping.nvnetwork.tunnel.TunnelResponse;
import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * A Shark tunnel connection over NIO: the same packets as SecureTunnelConnection (requests 101,
 * responses 103, errors 69, register answers 2/3/6, address lists 83, receipts 70, shark bytes
 * 150/151), carried by BaseTunnelConnection. A heartbeat goes every 30 s; an unanswered one
 * closes the connection, which the tunnel hears through postBroke.
 */
public class SharkTunnelConnection extends BaseTunnelConnection implements TunnelConnection {

    private static final int HEARTBEAT_INTERVAL = 30 * 1000;

    private Tunnel tunnel;
    private Object model;
    private Runnable heartbeat;
    /**
     * Starts at -152 and is overwritten by the close paths below (-158, -160, -167, -168) before
     * connectionClosed reports it.
     */
    private int failCode = -152;

    public SharkTunnelConnection(SocketAddress address) {
        super(address);
    }

    @Override
    public void setTunnel(Tunnel tunnel) {
        // A null tunnel is ignored, keeping any earlier one.
        if (tunnel != null) {
            this.tunnel = tunnel;
        }
    }

    @Override
    protected void scheduleRun(Runnable r, long delay) {
        tunnel.scheduleRun(r, delay);
    }

    @Override
    protected void unscheduleRun(Runnable r) {
        tunnel.unscheduleRun(r);
    }

    @Override
    public Object getModel() {
        return model;
    }

    @Override
    public void setModel(Object model) {
        this.model = model;
    }

    @Override
    public void setSocket(Socket socket) {
        // the channel's own socket is used
    }

    @Override
    public void init() {
    }

    /** Lower is better: the measured round trip. */
    public int score() {
        return getFakeRtt();
    }

    @Override
    public int rtt() {
        return getFakeRtt();
    }

    @Override
    public void close() {
        closeConnection();
    }

    /**
     * The first call posts message 1 to the tunnel, marks the connection as working and arms a
     * heartbeat every 30 s. Later calls return at once because heartbeat is already set.
     */
    @Override
    public void startPing() {
        if (heartbeat != null) {
            return;
        }
        Message message = new Message();
        message.what = 1;
        tunnel.postNotifyMessage(this, message);
        notifyConnectionStartWork();
        heartbeat = new Runnable() {
            @Override
            public void run() {
                // Rescheduled before the ping so the heartbeat keeps going. A throw closes with
                // failCode -158, and connectionClosed then unschedules it.
                scheduleRun(this, HEARTBEAT_INTERVAL);
                try {
                    if (checkNeedPing(HEARTBEAT_INTERVAL)) {
                        ping();
                    }
                } catch (Exception e) {
                    failCode = -158;
                    closeConnection();
                }
            }
        };
        scheduleRun(heartbeat, HEARTBEAT_INTERVAL);
    }

    @Override
    public void register() throws Exception {
        SecureProtocolData data = new SecureProtocolData();
        data.flag = SecureProtocol.DataPacketType.REGISTER.getType();
        data.securePayload = header();
        write(data);
    }

    @Override
    public void loadbalance() throws Exception {
        SecureProtocolData data = new SecureProtocolData();
        data.flag = SecureProtocol.DataPacketType.DISTRIBUTION_REQUEST.getType();
        data.securePayload = header();
        write(data);
    }

    /**
     * Builds the JSON for register and loadbalance: dpid under d, the token under t only when
     * there is one, b fixed to "1", the version under v (empty when null) and the app id under i.
     */
    private String header() throws Exception {
        JSONObject json = new JSONObject();
        json.put("d", tunnel.getDpid());
        if (tunnel.getToken() != null) {
            json.put("t", tunnel.getToken());
        }
        json.put("b", "1");
        json.put("v", tunnel.getVersion() == null ? "" : tunnel.getVersion());
        json.put("i", NVGlobal.appId());
        return json.toString();
    }

    @Override
    public void send(TunnelRequest req) throws Exception {
        // A request that needs encryption before the session is encrypted is not written; the
        // tunnel hears postNoSecure with its id instead.
        if (req.isNeedEncrypt && !secureManager.isEncrypted()) {
            tunnel.postNoSecure(req.id);
            return;
        }
        // When not yet encrypted but isPassEncrypt holds, the secure manager is initialised before
        // the packet is built.
        if (!secureManager.isEncrypted() && isPassEncrypt()) {
            secureManager.init();
        }
        JSONObject json = new JSONObject();
        json.put("m", req.method);
        // Missing headers go out as an empty object rather than null.
        json.put("h", req.headers == null ? new JSONObject() : req.headers);
        json.put("u", req.url);
        json.put("i", req.id);
        // The timeout is the request's own when positive, else the tunnel's default when positive,
        // else no t key at all.
        if (req.timeout > 0) {
            json.put("t", req.timeout);
        } else if (tunnel.defaultServerTimeout() > 0) {
            json.put("t", tunnel.defaultServerTimeout());
        }
        SecureProtocolData data = new SecureProtocolData();
        data.flag = SecureProtocol.DataPacketType.HTTP_REQUEST.getType();
        data.securePayload = json.toString();
        data.isSecure = isPassEncrypt();
        data.id = req.id;
        data.source = req.buffer;
        data.zip = req.zip;
        // Reached when the request needs encryption and the session is encrypted but isPassEncrypt
        // is false. The request then gets a local response with status -146 through postResponse
        // instead of being written.
        if (req.isNeedEncrypt && !data.isSecure) {
            // cannot go without the key it needs: refused here
            TunnelResponse resp = new TunnelResponse();
            resp.id = req.id;
            resp.statusCode = -146;
            tunnel.postResponse(resp);
            return;
        }
        write(data);
    }

    @Override
    public void notifyConnectionMessage(Message msg) {
        // Only message 150 carrying a byte array is forwarded, as a packet with flag 150 and the
        // bytes as source; a write failure closes the connection.
        if (msg == null || msg.what != 150 || !(msg.obj instanceof byte[])) {
            return;
        }
        SecureProtocolData data = new SecureProtocolData();
        data.flag = 150;
        data.isSecure = isPassEncrypt();
        data.source = (byte[]) msg.obj;
        try {
            write(data);
        } catch (IOException e) {
            closeConnection();
        }
    }

    @Override
    protected void handlerDataPacketProtocol(SecureProtocolData packet) throws Exception {
        // The base class handles the packet first, then the payload is parsed and dispatched on
        // flag. For flags 103, 69, 2 and 83 a packet whose parsed secureLoad is empty is dropped.
        super.handlerDataPacketProtocol(packet);
        SecureTools.ParseData parsed = SecureTools.parseData(packet.zip, packet.array);
        switch (packet.flag) {
            case 103: {
                if (SecureTools.isEmpty(parsed.secureLoad)) {
                    return;
                }
                JSONObject json = new JSONObject(parsed.secureLoad);
                TunnelResponse resp = new TunnelResponse();
                // getString and getInt throw when i or c is missing, so such a response is not
                // posted.
                resp.id = json.getString("i");
                resp.statusCode = json.getInt("c");
                resp.headers = json.optJSONObject("h");
                resp.body = parsed.rsp;
                tunnel.postResponse(resp);
                // The response is posted before s is read; a secure-exception s is then handed to
                // secureManager with this packet.
                packet.encryptFlag = json.optInt("s", -1);
                if (SecureProtocol.DataPacketType.isSecureException(packet.encryptFlag)) {
                    secureManager.handlerSecureProtocol(null, packet);
                }
                break;
            }
            case 69: {
                if (SecureTools.isEmpty(parsed.secureLoad)) {
                    return;
                }
                JSONObject error = new JSONObject(parsed.secureLoad);
                TunnelResponse resp = new TunnelResponse();
                // The request id comes from the packet's payload, not from the error body. Without
                // one, no response is posted and only the secure handling below runs.
                if (!SecureTools.isEmpty(packet.payload)) {
                    resp.id = new JSONObject(packet.payload).optString("i", null);
                }
                packet.encryptFlag = error.optInt("s", -1);
                // Example: an s equal to KEY_EXPIRED_RESPONSE's type gives status -140; a missing
                // s (-1) or any unlisted type gives -144.
                resp.statusCode = statusOf(packet.encryptFlag);
                if (resp.id != null) {
                    tunnel.postResponse(resp);
                }
                if (SecureProtocol.DataPacketType.isSecureException(packet.encryptFlag)) {
                    secureManager.handlerSecureProtocol(null, packet);
                }
                break;
            }
            case 2: {
                if (SecureTools.isEmpty(parsed.secureLoad)) {
                    return;
                }
                JSONObject json = new JSONObject(parsed.secureLoad);
                // A register answer whose t is missing or not positive closes with failCode -168
                // instead of posting the registration.
                if (json.optInt("t") <= 0) {
                    failCode = -168;
                    closeConnection();
                    return;
                }
                // The wl and bl arrays become the BlackWhiteList; optJSONArray gives null for a
                // missing key.
                tunnel.postReged(this, new BlackWhiteList(json.optJSONArray("wl"), json.optJSONArray("bl")));
                break;
            }
            case 3:
                failCode = -160;
                closeConnection();
                break;
            case 6:
                failCode = -167;
                closeConnection();
                break;
            case 83: {
                if (SecureTools.isEmpty(parsed.secureLoad)) {
                    return;
                }
                // Each element needs s as the host and p as the port; a missing one throws, and
                // nothing is posted.
                JSONArray list = new JSONArray(parsed.secureLoad);
                SocketAddress[] addresses = new SocketAddress[list.length()];
                for (int i = 0; i < list.length(); i++) {
                    JSONObject srv = list.getJSONObject(i);
                    addresses[i] = new InetSocketAddress(srv.getString("s"), srv.getInt("p"));
                }
                tunnel.postLoadbalance(this, addresses);
                break;
            }
            case 70: {
                if (packet.array != null) {
                    // The receipt is read from the raw array as UTF-8 JSON: s (default 0) and i
                    // (default null) go to postServerMiddleStatus.
                    JSONObject json = new JSONObject(new String(packet.array, "UTF-8"));
                    tunnel.postServerMiddleStatus(this, json.optInt("s", 0), json.optString("i", null));
                }
                break;
            }
            case 151: {
                if (packet.array != null) {
                    Message msg = new Message();
                    // Incoming shark bytes reach the tunnel as message 4, with the array as obj.
                    msg.what = 4;
                    msg.obj = packet.array;
                    tunnel.postNotifyMessage(this, msg);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Maps the s flag of an error packet to a response status; any type not listed gives -144.
     */
    private static int statusOf(int secureType) {
        if (secureType == SecureProtocol.DataPacketType.KEY_EXPIRED_RESPONSE.getType()) {
            return -140;
        } else if (secureType == SecureProtocol.DataPacketType.TID_NOEXIST_RESPONSE.getType()) {
            return -141;
        } else if (secureType == SecureProtocol.DataPacketType.KEY_NOEXIST_RESPONSE.getType()) {
            return -142;
        } else if (secureType == SecureProtocol.DataPacketType.KEY_TIMEOUT_RESPONSE.getType()) {
            return -143;
        }
        return -144;
    }

    @Override
    protected void connectionClosed() {
        // After the base close, the heartbeat is stopped, the tunnel hears postBroke with the
        // recorded failCode, and message 2 is posted.
        super.connectionClosed();
        if (heartbeat != null) {
            unscheduleRun(heartbeat);
        }
        if (tunnel != null) {
            tunnel.postBroke(this, failCode);
            Message message = new Message();
            message.what = 2;
            tunnel.postNotifyMessage(this, message);
        }
    }
}
