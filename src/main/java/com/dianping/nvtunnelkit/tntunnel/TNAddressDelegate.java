/*
 * Declares how a tunnel gets its candidate socket addresses, asks for a fresh list, and marks one
 * address to be set aside.
 */
package com.dianping.nvtunnelkit.tntunnel;

import java.net.SocketAddress;
import java.util.List;

public interface TNAddressDelegate {

    void refreshAddressList();

    List<SocketAddress> getAddressList();

    void isolateAddress(SocketAddress address);

}
