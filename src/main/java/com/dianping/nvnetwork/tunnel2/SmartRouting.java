package com.dianping.nvnetwork.tunnel2;

import java.net.SocketAddress;

/**
 * Smart routing ranks the tunnel addresses by how fast they answer.
 */
public class SmartRouting {

    /** One ranked address and its measured round-trip time in ms. */
    public static class RountingBean {
        public SocketAddress address;
        private final int fakeRtt;

        public RountingBean(SocketAddress address, int fakeRtt) {
            this.address = address;
            this.fakeRtt = fakeRtt;
        }

        public int getFakeRtt() {
            return fakeRtt;
        }
    }
}
