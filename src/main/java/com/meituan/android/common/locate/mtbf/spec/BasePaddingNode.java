package com.meituan.android.common.locate.mtbf.spec;

/**
 * One step of a crash report's padding chain (ChainNode): it works on the item, then hands the
 * same item to the next node, if any.
 */
public abstract class BasePaddingNode<T> {

    private BasePaddingNode<T> mNextNode;

    public void setNextNode(BasePaddingNode<T> node) {
        mNextNode = node;
    }

    public void processing(T item) {
        proceed(item);
        if (mNextNode != null) {
            mNextNode.processing(item);
        }
    }

    public abstract void proceed(T item);
}
