/*
 * Acts as a secure cell over a ConnectionChannel: it registers with a SocketSecureManager, sends a
 * key distribution request on start, passes every outgoing packet through the manager, and parses
 * incoming bytes into SecureProtocolData frames. Reading is incremental, since readData may run
 * several times per frame, and the marker flag, header buffer, payload length and payload buffer
 * carry progress between calls. A finished frame is decrypted when marked secure. It is then
 * handed to the manager when its flag is a secure-protocol type, or to the connection otherwise.
 * Read errors, bad markers and end of stream close the connection.
 */
package com.dianping.nvtunnelkit.secure;

import android.os.Message;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureCell;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvnetwork.tunnel.protocol.SecureProtocol;
import com.dianping.nvnetwork.tunnel.tool.SecureTools;
import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.logger.TunnelLogger;
import com.dianping.nvtunnelkit.nio.ConnectionChannel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureProtocolHelper implements SocketSecureCell {
    private ConnectionChannel<SecureProtocolData, SecureProtocolData> connection;
    private SecureRequestInfo keyRequest;

    /**
     * Receives the one-byte frame marker.
     */
    private ByteBuffer headBuffer = ByteBuffer.allocate(1);
    /**
     * Holds the eight header bytes after the marker: four single-byte fields followed by an int
     * payload length.
     */
    private ByteBuffer lengthBuffer = ByteBuffer.allocate(8);
    private ByteBuffer payloadBuffer = null;
    /**
     * -1 means the header is not yet fully read; it is reset to -1 after each finished frame.
     */
    private int payloadLength = -1;
    /**
     * True from the moment the 0xff marker is seen until the frame's payload has been processed.
     */
    private boolean headReady = false;
    /**
     * Created from the header, then filled from the payload before processPacket runs.
     */
    private SecureProtocolData receivedData;
    private SocketSecureManager secureManager;

    static {
        com.meituan.android.paladin.b.a("42a32bfaa82fbe15aeb78b1294052d52");
    }

    /**
     * Both info and manager must be non-null, since both are dereferenced here to forward
     * signB2keyEnabled.
     */
    public SecureProtocolHelper(ConnectionChannel<SecureProtocolData, SecureProtocolData> connection, SecureRequestInfo info, SocketSecureManager manager) {
        this.connection = connection;
        this.keyRequest = info;
        this.secureManager = manager;
        secureManager.enableSignB2key(keyRequest.signB2keyEnabled);
    }

    public boolean isEncrypted() {
        return secureManager.isEncrypted();
    }

    /**
     * Does nothing when the manager already reports an encrypted state, so repeated calls do not
     * re-initialize.
     */
    public void initSecure() {
        if (!secureManager.isEncrypted()) {
            TunnelLogger.info("NvTunnelKit/SecureProtocolHelper", "onSocketDataConnectSuccess init secure.");
            secureManager.init();
        }
    }

    /**
     * The cell is registered before the request is written, so the manager can reach this
     * connection when the reply arrives. A JSONException is only logged, but an IOException from
     * the write is thrown to the caller.
     */
    public void start() throws IOException {
        secureManager.addSocketSecureHandler(this);
        if (!connection.getConfig().skipSecureInit()) {
            initSecure();
        }
        try {
            SecureProtocolData dataPacket = DistributionRequestBuilder.buildDistributionRequest(keyRequest);
            writeData(dataPacket);
        } catch (JSONException e) {
            TunnelLogger.error("NvTunnelKit/SecureProtocolHelper", e);
        }
    }

    public void writeData(SecureProtocolData dataPacket) throws IOException {
        TunnelLogger.debug("NvTunnelKit/SecureProtocolHelper", "write...");
        // Every outgoing packet, including the distribution request, is converted by the manager
        // before it reaches the channel.
        connection.write(secureManager.getProtocolData(dataPacket));
    }

    public void readData() {
        try {
            int actualCnt = 0;
            TunnelLogger.debug("NvTunnelKit/SecureProtocolHelper", "read data...");
            // A disconnected channel is closed right away, before any buffer state is touched.
            if (!isSocketConnected()) {
                connection.close();
                TunnelLogger.info("NvTunnelKit/SecureProtocolHelper", "read data, connection isClosed!");
                return;
            }

            // A zero position with no marker seen yet means a new frame must start with the
            // marker. Zero bytes between frames are skipped and reported through
            // onZeroByteRead. Any other marker value closes the connection.
            if (lengthBuffer.position() == 0 && !headReady) {
                ((Buffer) headBuffer).clear();
                // Reads one byte per pass. If read returns 0 or -1, the loop ends with headReady
                // still false, so the later steps are skipped; a -1 then closes the channel in the
                // check at the end.
                while ((actualCnt = connection.read(headBuffer)) > 0) {
                    ((Buffer) headBuffer).flip();
                    int head = headBuffer.get() & 0xff;
                    if (head == 0) {
                        connection.onZeroByteRead();
                        ((Buffer) headBuffer).clear();
                        continue;
                    } else if (head == 0xff) {
                        ((Buffer) headBuffer).clear();
                        headReady = true;
                        break;
                    } else {
                        TunnelLogger.info("NvTunnelKit/SecureProtocolHelper", "read data headBuffer err!");
                        connection.close();
                        return;
                    }
                }
            }

            if (payloadLength < 0 && headReady) {
                // The header may arrive in pieces; lengthBuffer keeps its position between calls,
                // which is why the marker step above only runs while that position is 0.
                actualCnt = connection.read(lengthBuffer);

                // Example: header bytes 01 02 81 01 00 00 00 10 give version 1, deviceType 2, flag
                // 129 (0x81 masked; unmasked it would be -127), isSecure true and payloadLength
                // 16, read big-endian.
                if (!lengthBuffer.hasRemaining()) {
                    ((Buffer) lengthBuffer).flip();//变成读状态
                    receivedData = new SecureProtocolData();
                    receivedData.version = lengthBuffer.get();
                    receivedData.deviceType = lengthBuffer.get();
                    receivedData.flag = lengthBuffer.get() & 0xff;
                    receivedData.isSecure = lengthBuffer.get() == 1;
                    payloadLength = lengthBuffer.getInt();
                    // 5242880 is 5 × 1024 × 1024. A larger length throws, and the catch at the end
                    // closes the connection. A negative length makes allocate throw, with the same
                    // result.
                    if (payloadLength > 5242880) {
                        TunnelLogger.info("NvTunnelKit/SecureProtocolHelper", "read data buffer > 5M.");
                        throw new IOException("buffer > 5M");
                    }
                    payloadBuffer = ByteBuffer.allocate(payloadLength);
                }
            }

            if (payloadLength > 0 && headReady) {
                // The payload may also span several calls; until payloadBuffer is full, the else
                // branch only logs and the frame waits for more data.
                actualCnt = connection.read(payloadBuffer);
                if (!payloadBuffer.hasRemaining()) {
                    ((Buffer) payloadBuffer).flip();
                    // The first two payload bytes give the length of the plain-text part that
                    // precedes the remaining bytes.
                    short noSecureByteNum = payloadBuffer.getShort();
                    if (noSecureByteNum > 0) {
                        byte[] tmp = new byte[noSecureByteNum];
                        payloadBuffer.get(tmp, 0, noSecureByteNum);
                        receivedData.noSecureLength = noSecureByteNum;
                        // The plain part is decoded with the platform default charset; an optional
                        // "z" field in it sets zip, and a parse failure is only logged.
                        receivedData.payload = new String(tmp);
                        if (receivedData.noSecureLength > 0) {
                            //parse JSON
                            try {
                                JSONObject jsonObject = new JSONObject(receivedData.payload);
                                if (jsonObject.has("z")) {
                                    receivedData.zip = jsonObject.getInt("z");
                                }
                            } catch (JSONException e) {
                                TunnelLogger.error("NvTunnelKit/SecureProtocolHelper", e);
                            }
                        }
                    }
                    // Example: payloadLength 16 with a 6-byte plain part leaves 16 - 6 - 2 = 8
                    // bytes for array. With no plain part, all bytes after the two-byte length go
                    // to array.
                    int secureRestByteNum = payloadLength - noSecureByteNum - 2;
                    if (secureRestByteNum > 0) {
                        byte[] tmp = new byte[secureRestByteNum];
                        payloadBuffer.get(tmp, 0, secureRestByteNum);
                        //解析数据, 保存到buf里面, 最后解析的时候使用.
                        receivedData.array = tmp;
                    }

                    //构造完成的数据报, 并且处理加密的数据包.
                    processPacket(receivedData);

                    ((Buffer) lengthBuffer).clear();
                    ((Buffer) payloadBuffer).clear();
                    // Clearing lengthBuffer and resetting these three fields returns the reader to
                    // the marker step for the next frame.
                    payloadBuffer = null;
                    headReady = false;
                    payloadLength = -1;
                } else {
                    TunnelLogger.info("NvTunnelKit/SecureProtocolHelper", "content has been segmentation.");
                }
            }

            // actualCnt holds only the result of the last read performed. -1 marks end of stream
            // and closes the channel; any other value signals that this read pass is finished.
            if (actualCnt < 0) {
                TunnelLogger.info("NvTunnelKit/SecureProtocolHelper", "read data return -1 and start close this connection.");
                connection.close();
            } else {
                TunnelLogger.debug("NvTunnelKit/SecureProtocolHelper", "read data. actual: " + actualCnt);
                connection.onReadFinished(false);
            }
        } catch (Exception e) {
            // Exceptions from processPacket, including a missing decryption key, also land here
            // and close the connection.
            TunnelLogger.info("NvTunnelKit/SecureProtocolHelper", "read data thrown exception and start close this connection.", e);
            connection.close();
        }
    }

    /**
     * Secure frames need "b" and "t" in the plain JSON to be decrypted. If either is missing or
     * empty, array is passed on as received. An empty key from the manager throws, which makes
     * readData close the connection.
     */
    private void processPacket(SecureProtocolData receivedData) throws Exception {
        if (receivedData.isSecure) {
            //解密数据
            JSONObject jsonObject = new JSONObject(receivedData.payload);
            if (jsonObject.has("b") && jsonObject.has("t")) {
                String b = jsonObject.getString("b");
                String t = jsonObject.getString("t");
                if (!SecureTools.isEmpty(b) && !SecureTools.isEmpty(t)) {
                    String serverB2Key = secureManager.getB2keyByB2(t, b);
                    DebugManager.getInstance().setTags(serverB2Key, b,t);
                    if (SecureTools.isEmpty(serverB2Key)) {
                        TunnelLogger.info("NvTunnelKit/SecureProtocolHelper", "process data packet, encrypt error.");
                        throw new Exception("encrypt error");
                    }
                    // Decryption replaces array in place, so later handlers only see plain bytes.
                    receivedData.array = secureManager.decryptData(receivedData.array, serverB2Key);
                }
            }
        }

        if (SecureProtocol.DataPacketType.isSecureProtocol(receivedData.flag)) {
            // encryptFlag is copied because handleSecureException checks encryptFlag rather than
            // flag.
            receivedData.encryptFlag = receivedData.flag;
            handleSecureProtocol(receivedData);
            TunnelLogger.info("NvTunnelKit/SecureProtocolHelper", "handler secure protocol.");
        } else {
            //deliver to message handler.
            deliverData(receivedData);
        }
    }

    private void deliverData(SecureProtocolData receivedData) {
        connection.onDataReceived(receivedData);
    }

    public void handleSecureProtocol(SecureProtocolData dataPacket) {
        if (dataPacket == null) {
            return;
        }

        DebugManager.getInstance().log("NvTunnelKit/SecureKey", "handlerSecureProtocol dataPacket flag: " + dataPacket.flag);
        secureManager.handlerSecureProtocol(this, dataPacket);

    }

    public void handleSecureException(SecureProtocolData dataPacket) {
        if (dataPacket == null) {
            return;
        }

        // Only packets whose encryptFlag is a secure-exception type are forwarded; the rest are
        // ignored.
        if (SecureProtocol.DataPacketType.isSecureException(dataPacket.encryptFlag)) {
            handleSecureProtocol(dataPacket);
        }
    }

    public void stop() {
        try {
            // Failures while unregistering are logged rather than thrown, so stop can run during
            // shutdown without raising these errors.
            secureManager.removeSocketSecureHandler(this);
        } catch (Throwable e) {
            TunnelLogger.error("NvTunnelKit/SecureProtocolHelper", e);
        }
    }

    /**
     * 向服务器写入数据
     */
    @Override
    public boolean writeSecure(SecureProtocolData dataPacket) {
        // A write failure is logged and reported as false instead of being thrown.
        TunnelLogger.info("NvTunnelKit/SecureProtocolHelper", "writeSecure...");
        DebugManager.getInstance().log("NvTunnelKit/SecureKey", "handle with server for secure...");
        try {
            writeData(dataPacket);
        } catch (IOException e) {
            TunnelLogger.info("NvTunnelKit/SecureProtocolHelper", "writeSecure err.", e);
            return false;
        }
        return true;
    }

    @Override
    public void readSecure(SocketSecureCell cell) {

    }

    @Override
    public void notifyMessage(Message msg) {

    }

    @Override
    public boolean isSocketConnected() {
        return connection.isConnected();
    }

    @Override
    public InetAddress getSecureSocketAddress() {
        // Returns null when the channel's address is not an InetSocketAddress, which includes a
        // null address.
        SocketAddress address = connection.getSocketAddress();
        if (address instanceof InetSocketAddress) {
            InetSocketAddress addr = (InetSocketAddress) address;
            return addr.getAddress();
        }
        return null;
    }
}
