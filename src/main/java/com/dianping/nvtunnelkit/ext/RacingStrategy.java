package com.dianping.nvtunnelkit.ext;

/**
 * How an address race runs: how long the racer waits for the addresses' connections.
 */
public class RacingStrategy {

    /** Milliseconds the race waits for every address to connect or fail. */
    public long timeout = 3000;
}
