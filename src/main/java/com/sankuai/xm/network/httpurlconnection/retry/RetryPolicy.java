package com.sankuai.xm.network.httpurlconnection.retry;

/**
 * How often and after what delay a failed request is tried again.
 */
public interface RetryPolicy {
    int getMaxRetries();

    /** Delay before the current attempt, in milliseconds. */
    long getDelay();

    int getAttempt();

    void setAttempt(int attempt);

    /** Moves to the next attempt; false once no attempt is left. */
    boolean advance();
}
