/*
 * Tracks the health of one tunnel connection: requests in flight, recent round-trip times and
 * download speeds, and consecutive ack timeouts. send raises the pending count and, when enabled,
 * arms ackTimeoutTask on the owning pool. onAckReceived records RTT from the task's startTime and
 * clears the timeout count. onResponse forwards responses to the pool and lowers the count for
 * non-ack ones. Inbound results reach subclasses through the result callback installed in the
 * constructor, which calls handleMessage. Enough consecutive ack timeouts make the pool isolate
 * the connection through reportSeriousError.
 */
package com.dianping.nvtunnelkit.tntunnel;

import com.dianping.nvtunnelkit.conn.Connection;
import com.dianping.nvtunnelkit.conn.ConnectionConfig;
import com.dianping.nvtunnelkit.conn.RecentAverage;
import com.dianping.nvtunnelkit.conn.ResultCallback;
import com.dianping.nvtunnelkit.debug.DebugEvent;
import com.dianping.nvtunnelkit.debug.DebugManager;
import com.dianping.nvtunnelkit.logger.TunnelLogger;
import com.dianping.nvtunnelkit.nio.ConnectionChannel;
import com.dianping.nvtunnelkit.utils.NetUtils2;
import com.dianping.nvtunnelkit.utils.NetworkUtils;

import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A connection inside a tunnel.
 */
public abstract class TnBaseConnection<W, R> extends ConnectionChannel<W, R> {

    /**
     * 当前连接的请求数量
     */
    private AtomicInteger pendingCount;
    /**
     * 当前连接的RTT
     */
    private RecentAverage rttWindow;
    /**
     * 当前连接的下载速度,Kb/s
     */
    private RecentAverage speedWindow;

    /**
     * 当前连接所属的Pool
     */
    private BaseTunnel<? extends TnBaseConnection> connectionPool;

    /**
     * Consecutive ack timeouts since the last counted ack or the last isolation report;
     * ackTimeoutTask compares it with the config's max retry.
     */
    private AtomicInteger ackTimeoutTimes = new AtomicInteger(0);

    /**
     * Refreshed on every send from a pending debug event; while true, inbound results are dropped
     * and acks are not counted, so ack timeouts build up.
     */
    private boolean mockAckTimeout;

    /**
     * Off by default; until a caller enables it, send arms no timer and acks do not reset the
     * timeout count.
     */
    private boolean ackTimeoutEnabled = false;

    public TnBaseConnection(BaseTunnel<? extends TnBaseConnection> connectionPool, ConnectionConfig config, SocketAddress addr) {
        super(config, addr);
        this.connectionPool = connectionPool;
        pendingCount = new AtomicInteger(0);
        rttWindow = new RecentAverage(10);
        speedWindow = new RecentAverage(10);
        setResultCallback(new ResultCallback<R>() {
            @Override
            public void onResult(R result) {
                try {
                    if (mockAckTimeout) {
                        DebugManager.getInstance().log("NvTunnelKit/ConnectionAckTimeout", "mock ack timeout, conn ip: " + NetUtils2.getHostAddress(getRemoteAddress()));
                        return;
                    }
                    handleMessage(result);
                } catch (Exception cause) {
                    // Any exception from a subclass's handleMessage closes this connection before
                    // the error is logged, so one bad packet ends the channel.
                    closeConnection();
                    TunnelLogger.logError("NvTunnelKit/TNBaseConnection", cause);
                }
            }
        });
    }

    protected abstract void handleMessage(R result) throws Exception;

    public void setAckTimeoutEnabled(boolean ackTimeoutEnabled) {
        this.ackTimeoutEnabled = ackTimeoutEnabled;
    }

    private final Runnable ackTimeoutTask = new Runnable() {
        @Override
        public void run() {
            String ip = NetUtils2.getHostAddress(getRemoteAddress());
            TunnelLogger.logInfo("NvTunnelKit/TNBaseConnection", "conn ack timeout, ip: " + ip + ", times: " + getAckTimeoutTimes());
            increaseAckTimeoutTimes();
            ConnectionConfig config = getConfig();
            DebugManager.getInstance().log("NvTunnelKit/ConnectionAckTimeout", "ack timeout, ip: " + ip + ", times: " + getAckTimeoutTimes());
            // Example: with max retry 3, the third firing with no counted ack in between reports
            // the connection as seriously failing and restarts the count at 0.
            if (getAckTimeoutTimes() >= config.getMaxRetry()) {
                DebugManager.getInstance().log("NvTunnelKit/ConnectionAckTimeout", "conn ack timeout count reached, ip: " + ip + ", do isolateConnection.");
                connectionPool.reportSeriousError(TnBaseConnection.this);
                resetAckTimeoutTimes();
            }
        }
    };

    public Runnable getAckTimeoutTask() {
        return ackTimeoutTask;
    }

    protected ConnectionTask<? extends TnBaseConnection> findTask(String requestId) {
        return connectionPool.getSession(requestId);
    }

    protected BaseTunnel<? extends TnBaseConnection> getConnectionPool() {
        return connectionPool;
    }

    public void send(TnRequest request) throws Exception {
        // removeEvent consumes the debug event, so the mock applies from the send that found it
        // until the next send.
        mockAckTimeout = DebugManager.getInstance().removeEvent(DebugEvent.EventType.CONNECTION_ACK_TIMEOUT);
        pendingCount.incrementAndGet();
        if (ackTimeoutEnabled) {
            // Arms the timeout for this request on the pool's scheduler, with a delay chosen by
            // getAckTimeout from the network type.
            getConnectionPool().postDelayed(getAckTimeoutTask(), getAckTimeout());
        }
    }

    // the ack timeout depends on the current network type
    public long getAckTimeout() {
        // Network type 2 maps to the reconnect base delay, type 3 to the reconnect min delay, and
        // every other type to the reconnect step.
        int networkType = NetworkUtils.getNetworkType();
        if (networkType == 2) {
            return getConfig().getReconnectBaseDelay();
        } else if (networkType == 3) {
            return getConfig().getReconnectMinDelay();
        } else {
            return getConfig().getReconnectStep();
        }
    }

    /**
     * Called when the request is acknowledged.
     *
     * @param task the acknowledged session.
     */
    protected void onAckReceived(ConnectionTask<? extends TnBaseConnection> task) {
        if (task == null) {
            return;
        }
        if (mockAckTimeout) {
            // 客户端模拟ack超时，不算入RTT、成功重置等
            return;
        }
        // RTT runs from the task's schedule() stamp to this ack; e.g. a task stamped at 1000 and
        // acked at 1080 adds 80.
        rttWindow.add((int) (TunnelUtils.nowMillis() - task.startTime));
        if (ackTimeoutEnabled) {
            getConnectionPool().post(getAckTimeoutTask());
            // The count is reset only when the timer is in use, matching send, which arms it only
            // then.
            resetAckTimeoutTimes();
        }
    }

    /**
     * Called when gateFrame received.
     *
     * @param response the response.
     */
    protected void onResponse(TnResponse response) {
        if (response == null) {
            return;
        }
        // Ack responses go straight to the pool and leave the pending count unchanged; only final
        // responses lower it.
        if (response.isAck) {
            connectionPool.handleResponse(response);
            return;
        }
        pendingCount.decrementAndGet();

        //计算下载速度
        ConnectionTask<? extends TnBaseConnection> task = findTask(response.requestId);
        // Speed is sampled only for responses with a positive error code and a body, and only
        // while the task is still registered with the pool.
        if (task != null && response.errorCode > 0 && response.rawData != null) {
            // Response size is the body's byte count plus the character length of the headers'
            // JSON text, or zero without headers.
            int bodySize = response.rawData.length + (response.headers != null ? response.headers.toString().length() : 0);
            // Bytes sent plus received, divided by elapsed milliseconds floored at 1 to avoid
            // division by zero; e.g. 1000 sent and 3000 received in 50 ms gives 80.
            speedWindow.add((int) ((task.size + bodySize) / Math.max(1, TunnelUtils.nowMillis() - task.startTime)));
        }
        connectionPool.handleResponse(response);
    }

    /**
     * @return the number of pending requests.
     */
    public int getPendingCount() {
        return pendingCount.get();
    }

    /**
     * @return the current RTT in milliseconds.
     */
    public int getRtt() {
        return rttWindow.average();
    }

    /**
     * @return the current average speed.
     */
    public int getSpeed() {
        return speedWindow.average();
    }

    private int increaseAckTimeoutTimes() {
        return ackTimeoutTimes.incrementAndGet();
    }

    private int getAckTimeoutTimes() {
        return ackTimeoutTimes.get();
    }

    private void resetAckTimeoutTimes() {
        ackTimeoutTimes.set(0);
    }
}
