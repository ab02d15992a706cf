/*
 * Opens tunnel connections for RxAndroidTunnelService by racing SharkTunnelConnections to the
 * given addresses with ConnectRacingTask. The calling thread blocks until the first racer
 * connects, the race ends, or the wait runs out. The winner is reported through onConnectResult
 * and handed to startWork before it is returned.
 */
package com.dianping.nvnetwork.tunnel2;

import android.content.Context;

import com.dianping.nvnetwork.tunnel.FetchIPListManager;
import com.dianping.nvnetwork.tunnel.RxAndroidTunnelService;
import com.dianping.nvnetwork.tunnel.TunnelConnection;

import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Shark tunnel over NIO: the same requests and sessions as RxAndroidTunnelService, but its
 * connections are SharkTunnelConnections on the NIO selector, raced against every address at
 * once (the first to answer is kept).
 */
public class RxAndroidNIOTunnelService extends RxAndroidTunnelService {

    public RxAndroidNIOTunnelService(Context context) {
        super(context);
    }

    @Override
    protected TunnelConnection openConnection(List<SocketAddress> addresses) {
        // Released by whichever of connected, complete or failed comes first; later countDowns on
        // a latch of one have no effect.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<SharkTunnelConnection> won = new AtomicReference<>();
        ConnectRacingTask<SharkTunnelConnection> race = new ConnectRacingTask<SharkTunnelConnection>(
                new FetchIPListManager.IPServersModel(addresses, FetchIPListManager.CACHE_TYPE_DEBUG)) {
            @Override
            protected SharkTunnelConnection newConnection(SocketAddress address) {
                SharkTunnelConnection c = new SharkTunnelConnection(address);
                // Each racer is tied to this service, and its scheduling and posts go through it.
                c.setTunnel(RxAndroidNIOTunnelService.this);
                return c;
            }

            @Override
            protected int defaultTimeout() {
                return CONNECT_TIMEOUT;
            }
        };
        race.startConnectRacing(new ConnectRacingTask.RacingConnectListener<SharkTunnelConnection>() {
            @Override
            public void connected(SharkTunnelConnection connection, int code) {
                won.set(connection);
                // The winner's round trip is reported as at least 1.
                onConnectResult(connection.getAddress(), Math.max(1, connection.getFakeRtt()));
                done.countDown();
            }

            @Override
            public void complete(int code) {
                done.countDown();
            }

            @Override
            public void failed(Object error) {
                done.countDown();
            }
        });
        try {
            // Waits one second past the connect timeout; after a timeout or an interrupt with no
            // winner set, null is returned.
            done.await(CONNECT_TIMEOUT + 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        SharkTunnelConnection c = won.get();
        if (c == null) {
            return null;
        }
        startWork(c);
        return c;
    }
}
