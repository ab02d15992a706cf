package com.dianping.nvtunnelkit.tntunnel;

/**
 * A Runnable so the tunnel can post it; running it hands the task to its dispatcher.
 */
public class ConnectionTask<T extends TnBaseConnection> implements Runnable {

    /**
     * The actual connection that the task is bound to.
     */
    public T connection;
    /**
     * The request to be written.
     */
    public TnRequest request;
    /**
     * The response.
     */
    public TnResponse response;
    /**
     * The time a session is sent in milliseconds.
     */
    public long startTime;
    /**
     * 发送请求的大小
     */
    public int size;
    public String key;
    /**
     * The {@link BaseTunnel} to which the session belongs.
     */
    BaseTunnel<T> scheduler;
    /**
     * The {@link TaskDispatcher} to which the session belongs.
     */
    TaskDispatcher<T> dispatcher;

    static {
        com.meituan.android.paladin.b.a("524c4882c98dd32d6e32532d056f3197");
    }

    @Override
    public void run() {
        dispatcher.runTask(this);
    }

    protected void schedule() {
        // startTime is set before the task is posted, so RTT and speed are measured from
        // scheduling, not from the actual write.
        startTime = TunnelUtils.nowMillis();
        scheduler.onSessionSent(this);
        scheduler.postDelayed(this, 0L);
    }

    protected void cancel() {
        // Cancel posts this same Runnable, so the dispatcher runs it again after the session is
        // closed.
        scheduler.onSessionClosed(this);
        scheduler.post((Runnable) this);
    }

    protected void deliverResponse() {
        dispatcher.deliver(response);
    }

}
