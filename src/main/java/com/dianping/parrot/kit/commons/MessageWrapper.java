/*
 * Pairs a message with a mutable isSelected flag, so selection can be tracked per list item
 * without adding a field to the message.
 */
package com.dianping.parrot.kit.commons;

import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.b;

/**
 * Wrapped message, which added with a checked attribute
 */
public final class MessageWrapper<MESSAGE extends BaseMessage> {
    public MESSAGE message;
    public boolean isSelected;

    static {
        b.a("3faf226f62ce8a4709ee91a041f772c7");
    }

    public MessageWrapper(MESSAGE message) {
        this.message = message;
    }
}
