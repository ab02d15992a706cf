/*
 * Keeps one push connection alive, replaces it with a faster one, or closes it, in response to bus
 * messages and switch changes. checkConnection is the only path that opens a first connection. It
 * checks the switches and the network, then registers a racing task in connectionRefless fashion
 * via connectRacingTaskRef and starts it with MyRacingConnectListener. That listener stores the
 * winner in connectionRef and clears the task and isRacing when the race ends. Connections report
 * back through postNotifyMessage and postBroke. They also borrow the tunnel's Handler, which runs
 * every delayed task here on the DaemonLooper thread.
 */
package com.dianping.sharkpush;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVGlobalConfig;
import com.dianping.nvnetwork.debug.NVDebugEvent;
import com.dianping.nvnetwork.debug.NVDebugEventCode;
import com.dianping.nvnetwork.tunnel.FetchIPListManager;
import com.dianping.nvnetwork.tunnel2.BaseTunnelConnection;
import com.dianping.nvnetwork.tunnel2.ConnectRacingTask;
import com.dianping.nvnetwork.tunnel2.SmartRouting;
import com.dianping.nvnetwork.tunnel2.SmartRoutingMsg;
import com.dianping.nvnetwork.util.DaemonLooper;
import com.dianping.nvnetwork.util.Log;
import com.dianping.nvnetwork.util.NetworkInfoHelper;
import com.dianping.nvnetwork.util.EventBus2;

import java.net.SocketAddress;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Holds at most one current push connection in connectionRef and races a new one when none is
 * held. It replaces the current connection through a soft switch and reacts to EventBus2 messages and
 * to switch changes.
 */
public class SharkPushTunnel implements NVGlobalConfig.TunnelSwitchChangeListener {


    /**
     * Stored in tunnelStatus and also used as the what of the bus message that postNotifyMessage
     * posts.
     */
    public static final int TUNNEL_STATUS_CONNECTED = 10000;
    public static final int TUNNEL_STATUS_DISCONNECT = -10000;

    /**
     * Codes a connection passes in innerMsg.what to postNotifyMessage; CONNECT_INNER_SHARK is also
     * the SmartRoutingMsg.what that triggers a soft switch.
     */
    public static final int CONNECT_INNER_SHARK = 1;        //尝试连接inner shark
    public static final int DISCONNECT_INNER_SHARK = 2;     //断开inner shark
    public static final int WRITE_INNER_SHARK = 4;

    /**
     * Incoming bus codes: NOTIFY_CONNECT is acted on only when arg1 is SHARK_CHECK,
     * NOTIFY_RECONNECT regardless of arg1.
     */
    public static final int NOTIFY_CONNECT = 20000;
    public static final int NOTIFY_RECONNECT = 30000;

    /**
     * Debug codes matched on what alone in the Message subscriber.
     */
    private static final int CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA = 10004;
    private static final int CODE_DEBUG_CLOSE_SHARK_PUSH_TUNNEL = 10005;
    private static final int CODE_DEBUG_RE_CONNECT_SHARK_PUSH_TUNNEL = 10006;

    /**
     * Set as arg1 on every message postNotifyMessage posts, and required on incoming
     * NOTIFY_CONNECT and 150 messages.
     */
    public static final int SHARK_CHECK = 13579;

    private Context context;
    /**
     * Current connection or null; set by getAndSet in both connect paths and cleared only by
     * postBroke.
     */
    private AtomicReference<SharkPushTunnelConnection> connectionRef = new AtomicReference<>();
    /**
     * Single thread that runs NIOBlockConnectingTask's dispatch loop.
     */
    private ExecutorService racingPool = Executors.newSingleThreadExecutor();
    /**
     * Zero core threads, at most five, idle threads dropped after 30 seconds; the SynchronousQueue
     * hands each task straight to a thread instead of queueing it.
     */
    private ThreadPoolExecutor nvSchedulerPool = new ThreadPoolExecutor(0, 5,
            30, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadFactory() {
                // Numbers threads nv_scheduler_1, nv_scheduler_2 and so on.
                AtomicInteger count = new AtomicInteger(1);

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    return new Thread(r, "nv_scheduler_" + count.getAndIncrement());
                }
            });

    /**
     * True from just before a race starts until complete or failed resets it.
     */
    private AtomicBoolean isRacing = new AtomicBoolean(false);
    private FetchIPListManager fetchIPListManager;
    /**
     * Non-null while a race is registered; checkConnection creates no new race while it is set.
     */
    private AtomicReference<MyConnectRacingTask> connectRacingTaskRef = new AtomicReference<>();
    /**
     * Tunnel主动发起的延迟关闭当前连接的任务
     */
    private AtomicReference<Runnable> sofeCloseRunnableRef = new AtomicReference<>();

    /**
     * Every scheduleRun, including soft close and connection heartbeats, runs on this looper.
     */
    private Handler handler;

    private int tunnelStatus = TUNNEL_STATUS_DISCONNECT;

    public SharkPushTunnel(Context context) {
        handler = new Handler(DaemonLooper.getLooper());
        // Only the application context is kept, so the tunnel does not hold an Activity.
        this.context = context.getApplicationContext();
        fetchIPListManager = FetchIPListManager.newInstance(this.context);
        NVGlobalConfig.instance().setSharkPushTunnelSwitchChangeListener(this);
        // Bus handlers run on nvSchedulerPool threads, not on the posting thread.
        Scheduler scheduler = Schedulers.from(nvSchedulerPool);
        // init message action.
        EventBus2.getInstance().observe(Message.class)
                .observeOn(scheduler)
                .subscribe(new Action1<Message>() {
                    @Override
                    public void call(Message msg) {
                        // Only tries to connect; checkConnection does nothing while a connection
                        // is held.
                        if (msg.arg1 == SHARK_CHECK && msg.what == NOTIFY_CONNECT) {
                            SharkPushUtils.logMessage("Sharkpush Tunnel", " check Connection ");
                            checkConnection();
                        } else if (msg.arg1 == SHARK_CHECK && msg.what == 150) {
                            SharkPushTunnelConnection sharkPushConnection = connectionRef.get();
                            if (null != sharkPushConnection) {
                                sharkPushConnection.notifyConnectionMessage(msg);
                            }
                        } else if (msg.what == NOTIFY_RECONNECT) {
                            Log.w(">>>> notify disconnect.");
                            SharkPushUtils.logMessage("Sharkpush Tunnel", " try reconnect");
                            SharkPushTunnelConnection sharkPushConnection = connectionRef.get();
                            if (null != sharkPushConnection) {
                                sharkPushConnection.closeConnection();
                            }
                            checkConnection();
                        } else if (msg.what == CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA) {
                            SharkPushUtils.logMessage("Sharkpush Tunnel", " Debug :: CODE_DEBUG_QUERY_SHARK_PUSH_INIT_DATA");
                            SharkPushTunnelConnection sharkPushConnection = connectionRef.get();
                            if (sharkPushConnection != null) {
                                NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE, sharkPushConnection.getAddressIp());
                            } else {
                                NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE, null);
                            }
                        } else if (msg.what == CODE_DEBUG_CLOSE_SHARK_PUSH_TUNNEL) {
                            SharkPushUtils.logMessage("Sharkpush Tunnel", " Debug :: CODE_DEBUG_CLOSE_SHARK_PUSH_TUNNEL");
                            SharkPushTunnelConnection sharkPushConnection = connectionRef.get();
                            if (null != sharkPushConnection) {
                                sharkPushConnection.closeConnection();
                            }
                        } else if (msg.what == CODE_DEBUG_RE_CONNECT_SHARK_PUSH_TUNNEL) {
                            SharkPushUtils.logMessage("Sharkpush Tunnel", " Debug :: CODE_DEBUG_RE_CONNECT_SHARK_PUSH_TUNNEL");
                            checkConnection();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        // Buffers bursts of routing messages before they switch threads.
        EventBus2.getInstance().observe(SmartRoutingMsg.class)
                .onBackpressureBuffer()
                .observeOn(scheduler)
                .subscribe(new Action1<SmartRoutingMsg>() {
                    @Override
                    public void call(SmartRoutingMsg msg) {
                        if (msg.what == CONNECT_INNER_SHARK) {
                            final LinkedList<SmartRouting.RountingBean> countMap = (LinkedList<SmartRouting.RountingBean>)msg.object;
                            //延迟3秒后处理软切换
                            Observable.just(0)
                                    .delay(3, TimeUnit.SECONDS, Schedulers.io())
                                    .subscribe(new Action1<Object>() {
                                        @Override
                                        public void call(Object o) {
                                            processSoftSwitch(countMap);
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * 处理软切换
     */
    private void processSoftSwitch(LinkedList<SmartRouting.RountingBean> countMap) {
        // Only the head of the list is a candidate. Example: head fake RTT 40, current address at
        // index 2 with 120, threshold 50; 40 < 120 − 50 = 70, so it switches. With a non-negative
        // threshold, a current address at the head never triggers a switch.
        SharkPushTunnelConnection sharkPushTunnelConnection = connectionRef.get();
        if (countMap.isEmpty() || sharkPushTunnelConnection == null) {
            return;
        }
        final SmartRouting.RountingBean rountingBean = countMap.get(0);
        //列表首项的rtt与当前连接的rtt比较,决定是否软切换
        LinkedList<SocketAddress> addressList = new LinkedList<>();
        //将bean类型转换
        for (SmartRouting.RountingBean b : countMap) {
            addressList.add(b.address);
        }
        //寻找当前连接IP在可用IP列表中位置
        int index = addressList.indexOf(sharkPushTunnelConnection.getAddress());
        //当前连接IP在列表中时取列表中的rtt,否则取当前连接的rtt
        int lastRtt = (index != -1 ? countMap.get(index).getFakeRtt() : sharkPushTunnelConnection.getFakeRtt());
        if (rountingBean.getFakeRtt() < lastRtt - NVGlobalConfig.instance().getRttSPThreshold()) {
            softSwitchConnection(rountingBean.address);
        }
    }

    /**
     * 执行软切换
     */
    public void softSwitchConnection(SocketAddress socketAddress) {
        // A null address leaves the current connection untouched.
        if (socketAddress == null) {
            return;
        }
        //创建新连接并连接
        SharkPushTunnelConnection newConnection = new SharkPushTunnelConnection(this, socketAddress);
        //这里使用的超时设置的5000
        newConnection.connect(5000, new BaseTunnelConnection.ConnectListener<SharkPushTunnelConnection>() {
            @Override
            public void connectSuccess(SharkPushTunnelConnection connection, int code) {
                // Swapped in before the old one is closed, so postBroke from the old connection
                // fails its compareAndSet and leaves the new one in place.
                SharkPushTunnelConnection lastConnection = connectionRef.getAndSet(connection);
                if (lastConnection != null) {
                    lastConnection.closeConnection();
                }
                connection.notifyConnectionStartWork();
                NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE, connection.getAddressIp());
            }

            @Override
            public void connectFailed(SharkPushTunnelConnection connection, int code, Object error) {
            }
        });
    }

    /**
     * 检查长连接状态及长连接是否需要重连
     */
    public void checkConnection() {
        // if the Sharkpush Tunnel is closed.
        if (NVGlobalConfig.instance().isCloseSharkPushTunnel() || NVGlobal.clientStatus()==10000
                ||(NVGlobal.clientStatus()==10002&&NVGlobalConfig.instance().isCloseSharkPushTunnelInBackground())) {
            SharkPushUtils.logMessage("Sharkpush Tunnel", "checkConnection false:: force close");
            return;
        }

        if (!NVGlobalConfig.instance().isUseNioTunnel()) {
            SharkPushUtils.logMessage("Sharkpush Tunnel", "checkConnection false:: not use nio");
            return;
        }

        //   if there has no network. 检查当前网络状态
        if (!isNetworkConnected()) {
            SharkPushUtils.logMessage("Sharkpush Tunnel", "checkConnection false :: checkConnection false");
            return;
        }

        // Nothing is done while a connection is held; replacing one is left to the soft switch.
        SharkPushTunnelConnection innerSharkPushConnection = connectionRef.get();
        if (null == innerSharkPushConnection) {
            if (connectRacingTaskRef.get() != null) {
                return;
            }
            MyConnectRacingTask connectRacingTask;
            final FetchIPListManager.IPServersModel tunnelIPList = fetchIPListManager.getTunnelIPList();
            // cacheType 3 selects the blocking NIO task; any other value uses the plain racing
            // task.
            if (tunnelIPList.cacheType == 3) {
                connectRacingTask = new NIOBlockConnectingTask(tunnelIPList);
            } else {
                connectRacingTask = new MyConnectRacingTask(fetchIPListManager.getTunnelIPList());
            }
            // Only one concurrent caller can register its task; the loser's task is discarded
            // unstarted.
            if (!connectRacingTaskRef.compareAndSet(null, connectRacingTask)) {
                return;
            }

            if (isRacing.get()) {
                return;
            }

            SharkPushUtils.logMessage("Sharkpush Tunnel", "checkConnection start");

            // Set before starting so that a listener callback that resets it cannot be overwritten
            // afterwards.
            isRacing.set(true);
            connectRacingTask.startConnectRacing(new MyRacingConnectListener());
        }
    }

    /**
     * 通道开关关闭时，延迟关闭当前连接
     */
    private void softCloseConnection() {
        // Schedules nothing when a close is already pending or no connection is held.
        if (sofeCloseRunnableRef.get() == null) {
            if (connectionRef.get() != null) {
                Runnable softCloseRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Does nothing if a switch reopen already claimed and cleared the
                        // reference, even if handler removal came too late.
                        if (sofeCloseRunnableRef.compareAndSet(this, null)) {
                            Log.w("start soft close sharkpush connection.");
                            // Closes whatever connection is current when it fires, not the one
                            // present at scheduling.
                            final SharkPushTunnelConnection connection = connectionRef.get();
                            if (connection != null) {
                                connection.closeConnection();
                            }
                        }
                    }
                };
                if (sofeCloseRunnableRef.compareAndSet(null, softCloseRunnable)) {
                    //延迟defaultClientTimeout()后执行断链
                    scheduleRun(softCloseRunnable, defaultClientTimeout());
                }
            }
        }
    }

    /**
     * Delay is in milliseconds on the DaemonLooper handler.
     */
    public void scheduleRun(Runnable r, long delay) {
        handler.postDelayed(r, delay);
    }

    public void unscheduleRun(Runnable r) {
        handler.removeCallbacks(r);
    }

    private boolean isNetworkConnected() {
        return NetworkInfoHelper.isNetworkConnected(context);
    }

    /**
     * Clears only when the broken connection is still current, so an old connection closing after
     * a switch cannot drop its replacement.
     */
    void postBroke(SharkPushTunnelConnection connection) {
        if (connectionRef.compareAndSet(connection, null)) {
            NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE, null);
        }
    }

    @Override
    public void tunnelSwitchChange(boolean isClose) {
        if (isClose) {
            softCloseConnection();
        } else {
            final Runnable runnable = sofeCloseRunnableRef.get();
            // compareAndSet decides the race with the runnable itself; only the winner cancels it.
            if (runnable != null && sofeCloseRunnableRef.compareAndSet(runnable, null)) {
                unscheduleRun(runnable);
            }
            checkConnection();
        }
    }

    public int tunnelStatus() {
        return tunnelStatus;
    }

    public void postNotifyMessage(SharkPushTunnelConnection connection, Message innerMsg) {
        // Messages from connections that are not current, such as losing racers or a replaced
        // connection, are ignored.
        if (connection == connectionRef.get()) {
            Message msg = new Message();
            msg.arg1 = SHARK_CHECK;
            if (innerMsg.what == CONNECT_INNER_SHARK) {
                msg.what = TUNNEL_STATUS_CONNECTED;
                tunnelStatus = TUNNEL_STATUS_CONNECTED;
                Log.e("sharkpush", "tunnel->tunnel connected.");
            } else if (innerMsg.what == DISCONNECT_INNER_SHARK) {
                msg.what = TUNNEL_STATUS_DISCONNECT;
                tunnelStatus = TUNNEL_STATUS_DISCONNECT;
                Log.e("sharkpush", "tunnel->tunnel disconnected.");
            } else if (innerMsg.what == WRITE_INNER_SHARK) {
                msg.what = 151;
                msg.obj = innerMsg.obj;
            }
            EventBus2.getInstance().post(msg);
        }
    }

    /**
     * Also the soft-close delay, in milliseconds.
     */
    public int defaultClientTimeout() {
        return NVGlobalConfig.instance().getCipTimeout();
    }

    private class MyRacingConnectListener implements ConnectRacingTask.RacingConnectListener<SharkPushTunnelConnection> {

        @Override
        public void connected(SharkPushTunnelConnection connection, int code) {
            SharkPushUtils.logMessage("Sharkpush Tunnel", "connected to " + connection.getAddressIp());
            // A second winner replaces and closes the first.
            final SharkPushTunnelConnection connection1 = connectionRef.getAndSet(connection);
            if (connection1 != null) {
                connection1.closeConnection();
            }
            connection.notifyConnectionStartWork();
            NVDebugEvent.post(NVDebugEventCode.NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE, connection.getAddressIp());
        }

        @Override
        public void complete(int code) {
            Log.d("shark push racing connect complete.");
            // complete and failed both clear the task and flag so that the next checkConnection
            // can race again.
            connectRacingTaskRef.set(null);
            isRacing.set(false);
        }

        @Override
        public void failed(Object error) {
            SharkPushUtils.logMessage("Sharkpush Tunnel", "shark push racing connect failed:" + error);
            connectRacingTaskRef.set(null);
            isRacing.set(false);
        }
    }

    /**
     * Creates connections bound to this tunnel, each with a 5000 ms connect timeout.
     */
    private class MyConnectRacingTask extends ConnectRacingTask<SharkPushTunnelConnection> {

        public MyConnectRacingTask(FetchIPListManager.IPServersModel ipServersModel) {
            super(ipServersModel);
        }

        @Override
        protected SharkPushTunnelConnection newConnection(SocketAddress address) {
            return new SharkPushTunnelConnection(SharkPushTunnel.this, address);
        }

        @Override
        protected int defaultTimeout() {
            return 5000;
        }
    }

    /**
     * Builds every connection up front in ipList order and dispatches them from a queue in
     * batches, one pass per second.
     */
    private class NIOBlockConnectingTask extends MyConnectRacingTask {
        private final LinkedBlockingQueue<SharkPushTunnelConnection> pending = new LinkedBlockingQueue<>();

        public NIOBlockConnectingTask(FetchIPListManager.IPServersModel ipServersModel) {
            super(ipServersModel);
            for(SocketAddress ip : ipServersModel.ipList){
                pending.add(newConnection(ip));
            }
        }

        @Override
        public synchronized void startConnectRacing(RacingConnectListener<SharkPushTunnelConnection> listener) {
            if (isStart()) {
                return;
            }
            // Dispatches only when no racing connection threads are outstanding; setStart runs
            // regardless.
            if (getRacingConnectionThreads().get() == 0) {
                this.listener = listener;
                startTime = System.currentTimeMillis();
                racingPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Loops until getFastestConnCount reaches size or the queue empties; an
                        // interrupt is printed and the loop continues.
                        while (getFastestConnCount() != size && !pending.isEmpty()) {
                            // Starts queued connections while the racing count is at most size; a
                            // null poll ends the batch.
                            while (getRacingConnectionCount() <= size) {
                                final SharkPushTunnelConnection connection = pending.poll();
                                if (connection == null) {
                                    break;
                                }

                                SharkPushUtils.logMessage("Sharkpush Tunnel", "start connect to : " + connection.getAddress());

                                getRacingConnectionThreads().incrementAndGet();
                                connection.connect(defaultTimeout(), NIOBlockConnectingTask.this);
                                addRacingConnection(connection);
                            }
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            setStart(true);
        }

        @Override
        public synchronized void connectSuccess(SharkPushTunnelConnection connection, int code) {
            super.connectSuccess(connection, code);

            // Once enough fastest connections exist, clearing the queue makes the dispatch loop
            // stop at its next check.
            if (getFastestConnCount() == size) {
                pending.clear();
            }
            SharkPushUtils.logMessage("Sharkpush Tunnel", "connect success : " + connection.getAddressIp());
        }
    }
}
