/*
 * Races connects to the addresses of an IPServersModel and reports the winners to a
 * RacingConnectListener. startConnectRacing makes one connection per address through the
 * subclass's newConnection and passes this task as the ConnectListener, so connectSuccess and
 * connectFailed come back here. The racing list holds connects still pending and the fastest list
 * holds the winners kept. Every list change happens under the task's monitor, and the done flag
 * lets finish report complete or failed at most once.
 */
package com.dianping.nvnetwork.tunnel2;

import com.dianping.nvnetwork.tunnel.FetchIPListManager;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Connects to the addresses of a server list at once and keeps the first that answer (size of
 * them, one by default): each is handed to the listener's connected(), later winners are closed.
 * complete() follows once the wanted number connected, failed() when every connect failed.
 */
public abstract class ConnectRacingTask<T extends BaseTunnelConnection> implements BaseTunnelConnection.ConnectListener<T> {

    /**
     * Callbacks of one race: connected for each kept winner with its code, then complete or failed
     * from finish.
     */
    public interface RacingConnectListener<T> {
        void connected(T connection, int code);

        void complete(int code);

        void failed(Object error);
    }

    protected final FetchIPListManager.IPServersModel ipServersModel;
    /** How many connections the race keeps. */
    protected int size = 1;
    protected RacingConnectListener<T> listener;
    protected long startTime;
    /**
     * start stops startConnectRacing from running twice; done stops finish from reporting twice.
     */
    private boolean start;
    private boolean done;
    /**
     * Counts connects that have not yet reported success or failure; connectFailed ends the race
     * when it reaches zero.
     */
    private final AtomicInteger racingConnectionThreads = new AtomicInteger();
    private final List<T> racing = new ArrayList<>();
    private final List<T> fastest = new ArrayList<>();

    public ConnectRacingTask(FetchIPListManager.IPServersModel ipServersModel) {
        this.ipServersModel = ipServersModel;
    }

    protected abstract T newConnection(SocketAddress address);

    protected abstract int defaultTimeout();

    /**
     * Example: three addresses with size 1 start three connects. The first connectSuccess is kept
     * and completes the race, a later success is closed, and failures are only counted down.
     */
    public synchronized void startConnectRacing(RacingConnectListener<T> listener) {
        if (start) {
            return;
        }
        start = true;
        this.listener = listener;
        startTime = System.currentTimeMillis();
        // A null model, or a null or empty list, ends the race at once with failed("no tunnel
        // address"), provided a listener was given.
        List<SocketAddress> list = ipServersModel == null ? null : ipServersModel.ipList;
        if (list == null || list.isEmpty()) {
            finish(false, "no tunnel address");
            return;
        }
        for (SocketAddress address : list) {
            T connection = newConnection(address);
            // Counted before connect, so a connect that reports back at once still finds itself
            // counted.
            racingConnectionThreads.incrementAndGet();
            addRacingConnection(connection);
            connection.connect(defaultTimeout(), this);
        }
    }

    public synchronized boolean isStart() {
        return start;
    }

    public synchronized void setStart(boolean start) {
        this.start = start;
    }

    /** The connects under way. */
    public AtomicInteger getRacingConnectionThreads() {
        return racingConnectionThreads;
    }

    public synchronized int getFastestConnCount() {
        return fastest.size();
    }

    public synchronized int getRacingConnectionCount() {
        return racing.size();
    }

    /**
     * A connection already kept as a winner is not listed as racing again.
     */
    protected synchronized void addRacingConnection(T connection) {
        if (!fastest.contains(connection)) {
            racing.add(connection);
        }
    }

    @Override
    public synchronized void connectSuccess(T connection, int code) {
        racingConnectionThreads.decrementAndGet();
        racing.remove(connection);
        // Once size winners are kept, a late success is closed instead of reported.
        if (fastest.size() >= size) {
            connection.closeConnection();
            return;
        }
        fastest.add(connection);
        if (listener != null) {
            listener.connected(connection, code);
        }
        // Reaching size ends the race with this connection's code.
        if (fastest.size() >= size) {
            finish(true, code);
        }
    }

    @Override
    public synchronized void connectFailed(T connection, int code, Object error) {
        racingConnectionThreads.decrementAndGet();
        racing.remove(connection);
        // When the last pending connect fails, the race ends. It reports failed with this error if
        // nothing won, else complete with this failure's code. Example: with size 2 and three
        // addresses, one success and then two failures gives complete with the last failure's
        // code.
        if (racingConnectionThreads.get() <= 0) {
            if (fastest.isEmpty()) {
                finish(false, error);
            } else {
                finish(true, code);
            }
        }
    }

    /**
     * result is the code on success (0 if it is not an Integer) and the error on failure. Without
     * a listener nothing is reported and done stays false.
     */
    private void finish(boolean success, Object result) {
        if (done || listener == null) {
            return;
        }
        done = true;
        if (success) {
            listener.complete(result instanceof Integer ? (Integer) result : 0);
        } else {
            listener.failed(result);
        }
    }
}
