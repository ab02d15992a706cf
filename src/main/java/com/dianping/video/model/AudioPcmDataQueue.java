/*
 * Keeps Buffer objects in first-in, first-out order on a lock-free ConcurrentLinkedQueue, so one
 * thread can push while another polls without locks. push and poll log the queue size, and release
 * empties the queue.
 */
package com.dianping.video.model;

import com.dianping.video.log.CodeLogManager;
import com.dianping.video.recorder.model.Buffer;
import com.meituan.android.paladin.PaladinResources;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioPcmDataQueue {
    private Queue<Buffer> queue = new ConcurrentLinkedQueue<>();

    static {
        PaladinResources.record("9eb3d0a4a9914a6772e6c6c76d21c5cb");
    }

    public void push(Buffer buffer) {
        queue.offer(buffer);
        CodeLogManager.getInstance().debugByTag(AudioPcmDataQueue.class.getSimpleName(), "push a buffer,size = " + queue.size());
    }

    public Buffer poll() {
        // Size is logged before removal, so it counts the buffer about to be returned; poll yields
        // null when the queue is empty.
        CodeLogManager.getInstance().debugByTag(AudioPcmDataQueue.class.getSimpleName(), "poll a buffer,size = " + queue.size());
        return queue.poll();
    }

    public Buffer peek() {
        return queue.peek();
    }

    public int size() {
        return queue.size();
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public void release() {
        queue.clear();
    }
}
