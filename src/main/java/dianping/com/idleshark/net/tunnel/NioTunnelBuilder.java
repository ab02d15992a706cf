/*
 * Holds tunnel configuration plus the secure request settings its connections use, and builds a
 * NioTunnel from itself.
 */
package dianping.com.idleshark.net.tunnel;

import android.content.Context;

import com.dianping.nvtunnelkit.secure.SecureRequestInfo;
import com.dianping.nvtunnelkit.tntunnel.AddressPool;
import com.dianping.nvtunnelkit.tntunnel.TunnelConfig;

public class NioTunnelBuilder extends TunnelConfig<NioTunnelBuilder> {

    private SecureRequestInfo secureConfig;

    public NioTunnelBuilder setSecureConfig(SecureRequestInfo secureConfig) {
        this.secureConfig = secureConfig;
        return this;
    }

    public SecureRequestInfo getSecureConfig() {
        return secureConfig;
    }

    /**
     * Each call makes a new NioTunnel, which starts its own handler thread and registers with the
     * tunnel manager.
     */
    public NioTunnel build(Context context, AddressPool addressPool) {
        return new NioTunnel(context, this, addressPool);
    }

}
