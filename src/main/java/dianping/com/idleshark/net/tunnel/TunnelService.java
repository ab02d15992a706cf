/*
 * Process-wide entry point that lazily creates one NioTunnel from the configured builder and
 * forwards HTTP requests to it. The tunnel's address pool is backed by AddressManager. Two
 * event-bus subscriptions, handled on the io scheduler, push address updates and config reloads
 * into the tunnel, creating it on first use. exec starts the tunnel before each request and logs
 * response hash codes in debug mode.
 */
package dianping.com.idleshark.net.tunnel;

import android.content.Context;
import android.util.Log;

import com.dianping.nvnetwork.util.EventBus2;
import com.dianping.nvtunnelkit.tntunnel.AddressPool;
import com.dianping.nvtunnelkit.utils.StringUtils;

import dianping.com.idleshark.IdleSharkConfig;
import dianping.com.idleshark.net.AddressManager;
import dianping.com.idleshark.net.IdleHttpService;
import dianping.com.idleshark.net.event.AddressChangedEvent;
import dianping.com.idleshark.net.model.NetRequest;
import dianping.com.idleshark.net.model.NetResponse;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TunnelService implements IdleHttpService {

    /**
     * Double-checked singleton; volatile makes the fully built instance visible to other threads.
     */
    private static volatile TunnelService instance;
    private Context context;
    private volatile NioTunnel tunnel;

    public static TunnelService getInstance(Context context) {
        if (instance == null) {
            synchronized (TunnelService.class) {
                if (instance == null) {
                    // Holds the application context, so the singleton keeps no reference to the
                    // caller's component.
                    instance = new TunnelService(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private TunnelService(Context context) {
        this.context = context;
        // Every address change event pushes the manager's updated list into the tunnel; errors are
        // only printed.
        EventBus2.getInstance().observe(AddressChangedEvent.class)
                .observeOn(Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object ce) {
                        handleAddressChanged((AddressChangedEvent) ce);
                    }
                    public void handleAddressChanged(AddressChangedEvent event) {
                        List<SocketAddress> addressList = AddressManager.getInstance(TunnelService.this.context).getUpdatedAddressResult().addresses;
                        getTunnel().notifyAddresses(addressList);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object throwable) {
                        handleError((Throwable) throwable);
                    }
                    public void handleError(Throwable e) {
                        e.printStackTrace();
                    }
                });

        // Type 1 events reload the builder from IdleSharkConfig into the tunnel, and other types
        // are ignored.
        EventBus2.getInstance().observe(TunnelEvent.class)
                .observeOn(Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object ce) {
                        handleEvent((TunnelEvent) ce);
                    }
                    public void handleEvent(TunnelEvent event) {
                        if (event.type == 1) {
                            getTunnel().updateConfig(getConfig());
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object throwable) {
                        handleError((Throwable) throwable);
                    }
                    public void handleError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Toggles the shared tunnel manager, which each NioTunnel registers with on construction.
     */
    public static void setEnabled(boolean enabled) {
        IdleSharkConfig.getTunnelManager().setEnabled(enabled);
    }

    private NioTunnelBuilder getConfig() {
        return IdleSharkConfig.getTunnelConfig();
    }

    /**
     * The tunnel is built at most once, under the same class lock that getInstance uses. Its pool
     * reads the manager's current address list on every call.
     */
    private NioTunnel getTunnel() {
        if (tunnel == null) {
            synchronized (TunnelService.class) {
                if (tunnel == null) {
                    tunnel = getConfig().build(context, new AddressPool() {

                        @Override
                        public List<SocketAddress> getAddresses() {
                            return AddressManager.getInstance(context).getAddressResult().addresses;
                        }

                        @Override
                        public void addAddress(SocketAddress address) {
                            // Only IP socket addresses with a non-empty host address are stored;
                            // anything else is ignored without notice.
                            if (!(address instanceof InetSocketAddress)) {
                                return;
                            }
                            InetAddress inetAddress = ((InetSocketAddress) address).getAddress();
                            String ip = inetAddress != null ? inetAddress.getHostAddress() : "";
                            if (StringUtils.isEmpty(ip)) {
                                return;
                            }
                            AddressManager.getInstance(context).addAddress(ip);
                        }

                        @Override
                        public void clear() {
                            AddressManager.getInstance(context).clearAddresses(0);
                        }

                    });
                }
            }
        }
        return tunnel;
    }

    public void connect() {
        getTunnel().startTunnel();
    }

    @Override
    public Observable<NetResponse> exec(final NetRequest request) {
        // A start is attempted on every call; startTunnel returns early on its own when
        // backgrounded without permission.
        getTunnel().startTunnel();
        return getTunnel()
                .exec(request)
                .doOnNext(new Action1<NetResponse>() {
                    @Override
                    public void call(NetResponse response) {
                        logResponse(response);
                    }
                    void logResponse(NetResponse response) {
                        if (IdleSharkConfig.isDebug()) {
                            Log.d("IdleShark/TunnelService", "idleShark Tunnel exec hashCode info, req: "
                                    + request.hashCode() + ",resp: " + response.hashCode());
                        }
                    }
                });
    }

    /**
     * Reports the background gate from reconnect, not the tunnel manager's enabled flag.
     */
    public boolean isEnabled() {
        return getTunnel().reconnect();
    }

    /**
     * Event carried on the bus; only type 1 is acted on.
     */
    static class TunnelEvent {
        int type;
    }

}
