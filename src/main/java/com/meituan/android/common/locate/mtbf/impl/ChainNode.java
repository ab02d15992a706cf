/*
 * Keeps BasePaddingNode handlers in insertion order and links each new one behind the current
 * tail, so execute only has to hand the data to the head of the chain.
 */
package com.meituan.android.common.locate.mtbf.impl;

import com.meituan.android.common.locate.mtbf.spec.BasePaddingNode;
import com.meituan.android.paladin.b;

import java.util.ArrayDeque;

public class ChainNode<T> {
    ArrayDeque<BasePaddingNode<T>> mNodes;

    static {
        b.a("46469b553efbe4af07ed9986f8ff4ba0");
    }

    public ChainNode() {
        mNodes = new ArrayDeque<>(5);
    }

    /**
     * Null nodes are ignored, so they never break the links.
     */
    public void append(BasePaddingNode<T> node) {
        if (node == null) {
            return;
        }
        if (!mNodes.isEmpty()) {
            mNodes.getLast().setNextNode(node);
        }
        // just offer to the end of queue
        mNodes.offer(node);
    }

    public void execute(T d) {
        if (!mNodes.isEmpty()) {
            mNodes.getFirst().processing(d);
        }
    }
}
