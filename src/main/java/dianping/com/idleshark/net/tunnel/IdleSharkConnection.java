package dianping.com.idleshark.net.tunnel;

import com.dianping.nvnetwork.tunnel.Encrypt.SocketSecureManager;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.secure.SecureRequestInfo;
import com.dianping.nvtunnelkit.tntunnel.BaseTunnel;
import com.dianping.nvtunnelkit.tntunnel.TnConnection;

import java.net.SocketAddress;

/**
 * A connection of the idle-shark tunnel: the tunnel kit's secure connection with the idle-shark
 * user's key request.
 */
public class IdleSharkConnection extends TnConnection {

    public IdleSharkConnection(BaseTunnel<? extends TnConnection> tunnel, ConnectionConfig config, SocketAddress address,
                               SecureRequestInfo secureRequestInfo, SocketSecureManager secureManager) {
        super(tunnel, config, address, secureRequestInfo, secureManager);
    }
}
