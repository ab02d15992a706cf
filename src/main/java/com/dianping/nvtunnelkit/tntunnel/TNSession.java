/*
 * Holds one request's send state and is itself the Runnable the tunnel schedules. sessionBegan
 * stamps startTime, reports the start and schedules this session with zero delay, and run then
 * hands it to the task manager's runSession to be queued.
 */
package com.dianping.nvtunnelkit.tntunnel;

import com.meituan.android.paladin.b;

public class TNSession<T extends TNBaseConnection> implements Runnable {

    static {
        b.a("524c4882c98dd32d6e32532d056f3197");
    }
    public String id;
    public TNRequest request;
    public TNResponse resp;
    public int sentBytes;
    public long startTime;
    public T connection;
    /**
     * Both references must be set before sessionBegan, run or postResult, since each dereferences
     * one of them.
     */
    TNTunnel<T> mTNTunnel;
    TNSessionTaskManager<T> sessionTaskManager;

    @Override
    public void run() {
        sessionTaskManager.runSession(this);
    }

    protected void sessionBegan() {
        startTime = TNUtils.timestamp();
        mTNTunnel.onSessionBegan(this);
        mTNTunnel.scheduleRun(this, 0L);
    }

    protected void sessionEnd() {
        mTNTunnel.onSessionFinished(this);
        mTNTunnel.unscheduleRun(this);
    }

    protected void postResult() {
        sessionTaskManager.handlerResponse(resp);
    }

}
