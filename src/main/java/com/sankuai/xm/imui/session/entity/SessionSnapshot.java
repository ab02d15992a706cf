/*
 * Immutable record of a type, a timestamp and a sequence number, all fixed by the constructor and
 * read back through getters with no way to change them afterwards.
 */
package com.sankuai.xm.imui.session.entity;

import com.meituan.android.paladin.PaladinResources;

public class SessionSnapshot {
    private int type;
    private long timestamp;
    private long sequence;

    static {
        PaladinResources.register("f51794af8b7a31fa03d9fb1ee2a25922");
    }

    public SessionSnapshot(int type, long timestamp, long sequence) {
        this.type = type;
        this.timestamp = timestamp;
        this.sequence = sequence;
    }

    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getSequence() {
        return sequence;
    }
}
