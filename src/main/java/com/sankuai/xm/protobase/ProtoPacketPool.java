/*
 * Hands out 64 KB byte arrays and reuses ones returned earlier on the same thread. Each thread has
 * its own queue, so an array freed on one thread is never handed out on another.
 */
package com.sankuai.xm.protobase;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

class ProtoPacketPool {
    private static ProtoPacketPool instance = new ProtoPacketPool();

    public static ProtoPacketPool getInstance() {
        return instance;
    }

    private ProtoPacketPool() {
    }

    private ThreadLocal<Queue<byte[]>> packets = new ThreadLocal<Queue<byte[]>>() {
        @Override
        protected Queue<byte[]> initialValue() {
            return new LinkedBlockingQueue<>();
        }
    };

    /**
     * Allocates a new array when this thread's queue is empty; the null check also covers poll
     * returning null.
     */
    public byte[] getFreePacket() {
        byte[] packet;
        if (packets.get().size() == 0) {
            packet = new byte[64 * 1024];
        } else {
            packet = packets.get().poll();
        }

        if (packet == null) {
            packet = new byte[64 * 1024];
        }

        return packet;
    }

    /**
     * Keeps at most 1024 arrays per thread; null arrays and arrays beyond that limit are dropped.
     */
    public void freePacket(byte[] packet) {
        if (packet != null && packets.get().size() < 1024) {
            packets.get().offer(packet);
        }
    }

    public int getPoolSize() {
        return packets.get().size();
    }
}
