/*
 * Wraps a plain NIO connection so that a SecureProtocolHelper follows its lifecycle. The helper
 * starts once the data connection succeeds and stops when the channel closes. Incoming channel
 * data is handed to it to read, and each outgoing packet goes to it after the base write.
 */
package com.dianping.nvtunnelkit.secure;

import com.dianping.nvnetwork.tunnel.Encrypt.SecureProtocolData;
import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.logger.Logger;
import com.dianping.nvtunnelkit.nio.NvBaseNIOConnection;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * Socket 加密连接：建立加密套接字、写入数据、关闭套接字、读取心跳包。
 */
public class NormalSecureConnection extends NvBaseNIOConnection<SecureProtocolData, SecureProtocolData> {
    private static final String TAG = "NvTunnelKit/NormalSecureConnection";
    /**
     * Created once in the constructor and holds a reference back to this connection, so every
     * lifecycle hook below works on the same helper.
     */
    private SecureProtocolHelper mSecureProtocolHelper;

    static {
        b.a("3749f36e7643116cd3f04568a5461ee4");
    }

    /**
     * 初始化连接
     *
     * @param config   连接配置类
     * @param address  连接目标地址
     * @param secureInfo 信息
     */
    public NormalSecureConnection(final ConnectionConfig config, final SocketAddress address, SecureInfo secureInfo, SocketSecureManager socketSecureManager) {
        super(config, address);
        mSecureProtocolHelper = new SecureProtocolHelper(this,secureInfo,socketSecureManager);
    }

    @Override
    protected void onSocketChannelInit() {
    }

    @Override
    protected void onSocketDataConnectSuccess() throws IOException {
        Logger.shark(TAG, "onSocketDataConnectSuccess...");
        // Runs only after the data connection is up; an IOException from start propagates to the
        // caller of this hook.
        mSecureProtocolHelper.start();
    }

    @Override
    protected void onSocketChannelClosed() {
        mSecureProtocolHelper.stop();
    }

    @Override
    protected void parseReadDataFromChannel() {
        Logger.d(TAG, "parseReadData...");
        mSecureProtocolHelper.readData();
    }


    @Override
    public void write(SecureProtocolData data) throws IOException {
        // The base write runs first; if it throws, the helper never receives the packet.
        super.write(data);
        mSecureProtocolHelper.write(data);
    }

}
