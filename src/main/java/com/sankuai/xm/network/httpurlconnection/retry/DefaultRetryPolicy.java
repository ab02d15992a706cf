/*
 * Retry policy with fixed delays of 500, 1000 and 1500 ms, indexed by the current attempt.
 */
package com.sankuai.xm.network.httpurlconnection.retry;

public class DefaultRetryPolicy implements RetryPolicy {

    private int attempt = 0;
    private long[] delays = {500, 1000, 1500};

    static {
        com.meituan.android.paladin.b.a("2ddb6b21f5c92b65f6f10f1a33e42eca");
    }

    @Override
    public int getMaxRetries() {
        return 3;
    }

    @Override
    public long getDelay() {
        return delays[attempt];
    }

    @Override
    public int getAttempt() {
        return attempt;
    }

    @Override
    public void setAttempt(int attempt) {
        // Negative values are ignored and the current attempt is kept.
        this.attempt = attempt < 0 ? this.attempt : attempt;
    }

    /**
     * Starting from attempt 0, successive calls return true, true, then false once attempt reaches
     * 3.
     */
    @Override
    public boolean advance() {
        attempt++;
        return attempt < delays.length;
    }
}
