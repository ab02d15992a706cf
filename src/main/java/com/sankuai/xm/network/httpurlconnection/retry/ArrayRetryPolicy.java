/*
 * Retry policy whose delays come from a caller-supplied array: one attempt per entry, with
 * getDelay giving the entry for the current attempt.
 */
package com.sankuai.xm.network.httpurlconnection.retry;

public class ArrayRetryPolicy implements RetryPolicy {

    private int attempt;
    private long[] delays;

    static {
        com.meituan.android.paladin.b.a("853d8629fd6fd644bcd42cd33464d01c");
    }

    public ArrayRetryPolicy(long[] delays) {
        // A null array becomes one zero-delay entry, so getMaxRetries then returns 1.
        this.delays = (delays == null ? new long[]{0} : delays);
    }

    @Override
    public int getMaxRetries() {
        return delays.length;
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
        this.attempt = attempt < 0 ? this.attempt : attempt;
    }

    /**
     * Moves to the next entry and tells whether one exists. With {100, 200}, the first call
     * returns true and the second false.
     */
    @Override
    public boolean advance() {
        attempt++;
        return attempt < delays.length;
    }

}
