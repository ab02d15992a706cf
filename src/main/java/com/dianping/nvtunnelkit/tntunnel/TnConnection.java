/*
 * Carries tunnel requests and responses as SecureProtocolData packets, with a SecureProtocolHelper
 * handling the writing, reading and encryption setup. send checks the connection and encodes the
 * request either as a JSON HTTP_REQUEST payload or under the request's own flag. It then records
 * the outgoing size on the task and lets the base class arm the ack bookkeeping. Inbound packets
 * arrive through handleMessage and dispatchData, which pick control handling, encrypted responses,
 * key status or plain data by flag, each ending in onResponse. The debug event captured at send
 * time steers how later inbound packets are screened, and the socket lifecycle hooks start, stop
 * and drive the helper.
 */
package com.dianping.nvtunnelkit.tntunnel;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;
import com.dianping.nvtunnelkit.conn.Channel2;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.ConnectionListener;
import com.dianping.nvtunnelkit.debug.DebugEvent;
import com.dianping.nvtunnelkit.debug.DebugEventHelper;
import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.ext.TunnelReporter;
import com.dianping.nvtunnelkit.logger.TunnelLogger;
import com.dianping.nvtunnelkit.secure.SecureProtocolHelper;
import com.dianping.nvtunnelkit.secure.SecureRequestInfo;
import com.dianping.nvtunnelkit.secure.SecureResponseChecker;
import com.dianping.nvtunnelkit.utils.NetUtils2;
import com.dianping.nvtunnelkit.utils.StringUtils;

import java.io.IOException;
import java.net.SocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TnConnection extends TnBaseConnection<SecureProtocolData, SecureProtocolData> {

    /**
     * Debug event active at the latest send; dispatchData applies it to every later inbound packet
     * until the next send replaces it.
     */
    private DebugEvent.EventType debugState;

	/**
	 * Error code passed to the pool's reportBroken when the socket closes; subclasses may replace
	 * it through setDefaultErrorCode.
	 */
	private int defaultErrorCode = -152;

    protected SecureProtocolHelper secureHandler;

    public TnConnection(BaseTunnel<? extends TnConnection> connectionPool,
                        ConnectionConfig config,
                        SocketAddress addr,
                        SecureRequestInfo secureRequestInfo,
                        SocketSecureManager secureManager) {
        super(connectionPool, config, addr);
        secureHandler = new SecureProtocolHelper(this, secureRequestInfo, secureManager);
        // Only closing has an effect: it reports this connection to the pool as broken, while
        // connect success and failure are received and ignored. The casts expect the listener to
        // be attached to a TnConnection.
        addConnectionListener(new ConnectionListener() {
            @Override
            public void onConnectFailed(Channel2 connection, Throwable cause) {
                reportFailure((TnConnection) connection, cause);
            }

            @Override
            public void onConnectSuccess(Channel2 connection) {
                reportSuccess((TnConnection) connection);
            }

            @Override
            public void onConnectClosed(Channel2 connection) {
                reportClosed((TnConnection) connection);
            }

            public void reportClosed(TnConnection connection) {
                TnConnection.this.getConnectionPool().reportBroken(connection, TnConnection.this.defaultErrorCode);
            }

            public void reportSuccess(TnConnection connection) {
            }

            public void reportFailure(TnConnection connection, Throwable cause) {
            }
        });
    }

    @Override
    public void send(TnRequest request) throws Exception {
        // Captured before any check, so even a rejected send changes how later inbound packets are
        // screened.
        debugState = DebugEventHelper.findActiveEvent();
        // A send on a connection that has not started is reported and then fails with an
        // exception, so nothing is written.
        if (!isStarted()) {
            TunnelReporter.report(0L, TunnelReporter.innerStatusKey, 1, 2, 2, 0, 0, 0, "", "");
            throw new Exception("this connection have not yet start work.");
        }

        // In secure mode the helper sets up encryption before the encryption check below.
        if (isSecure()) {
            secureHandler.initSecure();
        }

        // A request that must be encrypted while encryption is not in place is answered locally
        // with -146. Nothing is written and super.send is skipped, so no ack timer is armed.
        if (request.secure && !secureHandler.isEncrypted()) {
            TnResponse response = new TnResponse();
            response.requestId = request.requestId;
            response.errorCode = -146;
            onResponse(response);
            TunnelReporter.reportIfEnabled(0L, TunnelReporter.sendErrorKey, 1, 2, 11, 0, 0, 0, "", "");
            return;
        }

        SecureProtocolData data = new SecureProtocolData();
        int size = 0;
        // JSON mode packs method, headers (an empty object when null), URL, request id and any
        // positive timeout into the secure payload and counts its characters as the size.
        // Otherwise the caller's flag is used and the size starts at 0.
        if (request.jsonMode) {
            JSONObject json = new JSONObject();
            json.put("m", request.method);
            json.put("h", request.headers == null ? new JSONObject() : request.headers);
            json.put("u", request.url);
            json.put("i", request.requestId);
            if (request.timeout > 0) {
                json.put("t", request.timeout);
            }
            data.securePayload = json.toString();
            size = data.securePayload.length();
            data.flag = SecureProtocol.DataPacketType.HTTP_REQUEST.getType();
        } else {
            data.flag = request.flag;
        }
        data.isSecure = isSecure();
        data.id = request.requestId;
        data.source = request.body;
        data.zip = request.compressType;
        // The task size feeds the speed sample in onResponse; e.g. a 120-character payload and a
        // 400-byte body give 520. Without a registered task the size is not recorded.
        ConnectionTask<? extends TnBaseConnection> task = findTask(request.requestId);
        if (task != null) {
            task.size = size + (request.body == null ? 0 : request.body.length);
        }
        // Writing first means an IOException from sendData leaves the pending count and ack timer
        // untouched.
        sendData(data);
        super.send(request);
    }

	protected void setDefaultErrorCode(int errorCode) {
		this.defaultErrorCode = errorCode;
	}

    /**
     * Secure mode is tied to the config: a connection that does not auto-reconnect is treated as
     * secure.
     */
    private boolean isSecure() {
        return !getConfig().isAutoReconnect();
    }

    @Override
    public void write(SecureProtocolData src) throws IOException {
        super.write(src);
    }

    @Override
    protected void handleMessage(SecureProtocolData data) throws Exception {
        dispatchData(data);
    }

    protected void dispatchData(SecureProtocolData data) throws Exception {
        // When the debug state handles the packet, only control packets continue, and they take
        // the encryption-flag path rather than ack handling.
        boolean handleDebug = DebugEventHelper.applyDebugResponse(debugState, data);
        // 70: control packet
        if (handleDebug && data.flag != 70) {
            return;
        }
        // Packets the checker does not mark as secure responses are routed by flag; secure
        // responses go to applyEncryptFlag.
        if (!handleDebug && !SecureResponseChecker.isSecureResponse(data)) {
            if (data.flag == 70) {
                try {
                    handleControlData(data);
                } catch (Exception cause) {
                    TunnelLogger.logError("NvTunnelKit/TNConnection", cause);
                }
                return;
            }
            if (!handleDebug) {
                DebugManager.getInstance().log("NvTunnelKit/SecureKey", "b2Key = " + DebugManager.getInstance().getTag());
            }

            if (data.flag == 103) {
                // 处理b2返回的加密数据
                handleSecureResponse(data);
            } else if (data.flag == 69) {
                // 处理加密
                handleKeyData(data);
            } else {
                // 处理非加密数据
                handlePlainData(data);
            }
        } else {
            DebugManager.getInstance().log("NvTunnelKit/SecureKey", "b2Key = " + DebugManager.getInstance().getTag());
            applyEncryptFlag(data, handleDebug);
        }
    }

    /**
     * Acts only when the packet carries a payload and its parsed secure load is non-empty. A
     * status field updates the encryption flag and the helper before a status response is built. A
     * JSON failure is logged and reported, and no response is delivered.
     */
    private void handleKeyData(SecureProtocolData data) {
        if (!SecureTools.isEmpty(data.payload)) {
            SecureTools.ParseData parsedData = SecureTools.parseData(data.zip, data.array);
            if (SecureTools.isEmpty(parsedData.secureLoad)) {
                return;
            }

            JSONObject secureLoad;
            JSONObject payloadJSON = null;
            try {
                secureLoad = new JSONObject(parsedData.secureLoad);
                if (!SecureTools.isEmpty(data.payload)) {
                    payloadJSON = new JSONObject(data.payload);
                }
                if (secureLoad.has("s")) {
                    data.encryptFlag = secureLoad.getInt("s");
                    secureHandler.handleSecureProtocol(data);
                }
                handleStatusCode(secureLoad, payloadJSON);
            } catch (Exception e) {
                TunnelLogger.logWarn("NvTunnelKit/TNConnection", "type data 69 error.", e);
                TunnelReporter.report(0L, TunnelReporter.innerStatusKey, 1, 2, 5, 0, 0, 0, "", TunnelReporter.describeException(e));
            }
        }
    }

    /**
     * Maps the status in the secure load to an error code: expired key -140, missing tid -141,
     * missing key -142, key timeout -143, and no status at all -144. A status matching none of
     * these leaves the code at 0. The request id comes from the payload's i field and stays null
     * when absent, and the response is always delivered.
     */
    private void handleStatusCode(JSONObject secureLoad, JSONObject payloadJSON) throws Exception {

        TnResponse response = new TnResponse();
        if (payloadJSON != null && payloadJSON.has("i")) {
            response.requestId = payloadJSON.getString("i");
        }

        if (secureLoad.has("s")) {
            int s = secureLoad.getInt("s");
            if (s == SecureProtocol.DataPacketType.KEY_EXPIRED_RESPONSE.getType()) {
                response.errorCode = -140;
            } else if (s == SecureProtocol.DataPacketType.TID_NOEXIST_RESPONSE.getType()) {
                response.errorCode = -141;
            } else if (s == SecureProtocol.DataPacketType.KEY_NOEXIST_RESPONSE.getType()) {
                response.errorCode = -142;
            } else if (s == SecureProtocol.DataPacketType.KEY_TIMEOUT_RESPONSE.getType()) {
                response.errorCode = -143;
            }
        } else {
            response.errorCode = -144;
        }

        TunnelReporter.report(0L, TunnelReporter.innerStatusKey, 1, 2, 4, 0, 0, 0, NetUtils2.getHostAddress(getRemoteAddress()), String.valueOf(response.errorCode));

        onResponse(response);
    }

    /**
     * The response is delivered before the packet's status is saved through handleSecureException,
     * with -1 standing for a missing status. On any exception a -148 response is delivered; if
     * parsing failed first, it carries no request id.
     */
    private void handleSecureResponse(SecureProtocolData data) {
        TnResponse response = new TnResponse();
        try {
            SecureTools.ParseData parsedData = SecureTools.parseData(data.zip, data.array);
            JSONObject secureLoad = new JSONObject(parsedData.secureLoad);
            response = parseResponse(parsedData, true);
            onResponse(response);
            data.encryptFlag = secureLoad.optInt("s", -1);
            saveData(data);
        } catch (Exception e) {
            response.errorCode = -148;
            onResponse(response);
            TunnelReporter.reportIfEnabled(0L, TunnelReporter.sendErrorKey, 1, 2, 13, 0, 0, 0, "", "");
            TunnelLogger.logError("NvTunnelKit/TNConnection", e);
        }
    }

    /**
     * Null parse data yields an empty response. With a secure layer, the request id, error code
     * and optional headers come from the i, c and h fields, and a missing i or c throws
     * JSONException. Without one, only the raw body and secure load are set, leaving the id null
     * and the code 0.
     */
    private TnResponse parseResponse(SecureTools.ParseData parsedData, boolean hasSecureLayer) throws JSONException {
        TnResponse response = new TnResponse();
        if (parsedData == null) {
            return response;
        }
        response.rawData = parsedData.rsp;
        response.secureLoad = parsedData.secureLoad;
        if (hasSecureLayer) {
            JSONObject secureLoad = new JSONObject(parsedData.secureLoad);
            response.requestId = secureLoad.getString("i");
            response.errorCode = secureLoad.getInt("c");
            response.headers = secureLoad.optJSONObject("h");
        }
        return response;
    }

    /**
     * Copies the secure load's s field into encryptFlag unless a debug event took the packet; the
     * helper processes the packet either way.
     */
    private void applyEncryptFlag(SecureProtocolData data, boolean handleDebug) throws Exception {
        SecureTools.ParseData parsedData = SecureTools.parseData(data.zip, data.array);
        JSONObject secureLoad = new JSONObject(parsedData.secureLoad);
        if (!handleDebug && secureLoad.has("s")) {
            data.encryptFlag = secureLoad.getInt("s");
        }
        secureHandler.handleSecureProtocol(data);
    }

    /**
     * Consumes the control package.
     */
    private void handleControlData(SecureProtocolData data) throws Exception {
        // The control body is decoded with the platform default charset, and a missing status
        // counts as 0.
        JSONObject json = new JSONObject(new String(data.array));
        String requestId = json.optString("i", null);
        int status = json.optInt("s", 0);
        ConnectionTask<? extends TnBaseConnection> task = findTask(requestId);
        // Ack handling runs only for a request the pool still tracks: a positive status is
        // forwarded as an ack response, -1 isolates this connection, and other negative values are
        // only reported.
        if (task != null) {
            onAckReceived(task);
            if (status > 0) {
                TnResponse response = new TnResponse();
                response.requestId = requestId;
                response.isAck = true;
                onResponse(response);
            }
            if (status == -1) {
                getConnectionPool().reportSeriousError(this);
                TunnelReporter.report(0L, TunnelReporter.innerStatusKey, 1, 2, 1, 0, 0, 0, NetUtils2.getHostAddress(getRemoteAddress()), "-1");
            }
            if (status != -1 && status < 0) {
                TunnelReporter.report(0L, TunnelReporter.innerStatusKey, 1, 2, 3, 0, 0, 0, NetUtils2.getHostAddress(getRemoteAddress()), String.valueOf(status));
            }
        }
        // With compression on, any negative status with a request id also ends that request with
        // -162, whether or not its task was found.
        if (!getConfig().isCompress()) {
            return;
        }
        if (status < 0 && StringUtils.isNotEmpty(requestId)) {
            TnResponse response = new TnResponse();
            response.requestId = requestId;
            response.errorCode = -162;
            onResponse(response);
            TunnelReporter.reportIfEnabled(0L, TunnelReporter.sendErrorKey, 1, 2, 12, 0, 0, 0, "", "");
        }
    }

    @Override
    protected void onSocketConnectSuccess() throws IOException {
        TunnelLogger.logInfo("NvTunnelKit/TNConnection", "onSocketDataConnectSuccess...");
        // The secure helper starts only once the socket is connected and is stopped when the
        // socket closes.
        secureHandler.start();
    }

    /**
     * secureHandler.writeData fills the packet (encrypting it when it can) and writes it to the
     * channel.
     */
    public void sendData(SecureProtocolData data) throws IOException {
        secureHandler.writeData(data);
    }

    @Override
    protected void onSocketClosed() {
        secureHandler.stop();
    }

    @Override
    protected void onParseData() {
        TunnelLogger.logDebug("NvTunnelKit/TNConnection", "parse Data...");
        // Parsing of buffered socket data is handed to the secure helper.
        secureHandler.readData();
    }

    protected void saveData(SecureProtocolData data) {
        secureHandler.handleSecureException(data);
    }

    protected void handlePlainData(SecureProtocolData data) throws Exception {
        SecureTools.ParseData parsedData = SecureTools.parseData(data.zip, data.array);
        // Plain packets are parsed without the secure layer, so their responses carry no request
        // id and an error code of 0.
        onResponse(parseResponse(parsedData, false));
    }

    @Override
    protected void onSocketConnecting() {
    }

}
