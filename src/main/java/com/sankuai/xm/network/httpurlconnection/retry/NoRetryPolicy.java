/*
 * Retry policy that never retries: zero retries, zero delay, attempt always 0, and advance always
 * false.
 */
package com.sankuai.xm.network.httpurlconnection.retry;

public class NoRetryPolicy implements RetryPolicy {

    static {
        com.meituan.android.paladin.b.a("79ea0016019121db44bf6f7b9976bc79");
    }

    @Override
    public int getMaxRetries() {
        return 0;
    }

    /**
     * Ignores the value, so getAttempt stays 0.
     */
    @Override
    public void setAttempt(int attempt) { }

    @Override
    public boolean advance() {
        return false;
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public int getAttempt() {
        return 0;
    }

}
