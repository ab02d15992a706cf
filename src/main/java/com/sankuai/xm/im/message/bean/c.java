package com.sankuai.xm.im.message.bean;

/**
 * 通话消息: 状态、时长、回拨、双方、角色、类型与各时刻 (message type 15), under the short name its callers use.
 */
public class c extends IMMessage {
    private int status;
    private long callDuration;
    private boolean hasCallback;
    private long uid;
    private int roles;
    private int callType;
    private long startCallTs;
    private long startTalkTs;
    private long endTs;

    public c() {
        setMsgType(15);
    }

    public int d() {
        return status;
    }

    public void b(int status) {
        this.status = status;
    }

    public long i() {
        return callDuration;
    }

    public void f(long callDuration) {
        this.callDuration = callDuration;
    }

    public boolean j() {
        return hasCallback;
    }

    public void a(boolean hasCallback) {
        this.hasCallback = hasCallback;
    }

    public long a() {
        return uid;
    }

    public void a(long uid) {
        this.uid = uid;
    }

    public int c() {
        return roles;
    }

    public void a(int roles) {
        this.roles = roles;
    }

    public int e() {
        return callType;
    }

    public void c(int callType) {
        this.callType = callType;
    }

    public long f() {
        return startCallTs;
    }

    public void c(long startCallTs) {
        this.startCallTs = startCallTs;
    }

    public long g() {
        return startTalkTs;
    }

    public void d(long startTalkTs) {
        this.startTalkTs = startTalkTs;
    }

    public long h() {
        return endTs;
    }

    public void e(long endTs) {
        this.endTs = endTs;
    }
}
