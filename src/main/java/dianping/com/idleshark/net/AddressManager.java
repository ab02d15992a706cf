package dianping.com.idleshark.net;

import android.content.Context;

import com.dianping.nvnetwork.tunnel.FetchIPListManager;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The idle-shark tunnel's server addresses. They come from the tunnel's address list
 * (FetchIPListManager: the debug tunnel address when set, else loopback); the racer reorders them
 * through clearAddresses / addAddress.
 */
public class AddressManager {

    private static volatile AddressManager instance;

    private final Context context;
    private final List<SocketAddress> addresses = new ArrayList<>();
    private int port = 443;

    public static class AddressResult {
        public final List<SocketAddress> addresses;

        AddressResult(List<SocketAddress> addresses) {
            this.addresses = addresses;
        }
    }

    private AddressManager(Context context) {
        this.context = context;
    }

    public static AddressManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AddressManager.class) {
                if (instance == null) {
                    instance = new AddressManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /** The addresses held, in their order; read from the address list the first time. */
    public synchronized AddressResult getAddressResult() {
        if (addresses.isEmpty()) {
            return getUpdatedAddressResult();
        }
        return new AddressResult(new ArrayList<>(addresses));
    }

    /** Reads the address list again and holds it in place of the old one. */
    public synchronized AddressResult getUpdatedAddressResult() {
        List<SocketAddress> list = FetchIPListManager.newInstance(context).getTunnelIPList().ipList;
        addresses.clear();
        if (list != null) {
            addresses.addAll(list);
            for (SocketAddress a : list) {
                if (a instanceof InetSocketAddress) {
                    port = ((InetSocketAddress) a).getPort();
                }
            }
        }
        return new AddressResult(new ArrayList<>(addresses));
    }

    /** Adds the server at ip (on the list's port) at the end, once. */
    public synchronized void addAddress(String ip) {
        SocketAddress address = new InetSocketAddress(ip, port);
        if (!addresses.contains(address)) {
            addresses.add(address);
        }
    }

    /** Drops the addresses held; type 0 is all of them. */
    public synchronized void clearAddresses(int type) {
        addresses.clear();
    }
}
