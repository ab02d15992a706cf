/*
 * Contract for a mutable collection of socket addresses that can be listed, extended and cleared.
 */
package com.dianping.nvtunnelkit.tntunnel;

import java.net.SocketAddress;
import java.util.List;

public interface AddressPool {

    List<SocketAddress> getAddresses();

    void addAddress(SocketAddress address);

    void clear();

}
