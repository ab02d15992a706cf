package com.dianping.shield.node.cellnode;

/**
 * One element's change of attach status, as its container hands it to the element's listeners:
 * the element, its position in the container, and its old and new status.
 */
public class AppearanceDispatchData<T> {
    public int pos;
    public T element;
    public AttachStatus oldStatus;
    public AttachStatus newStatus;

    public AppearanceDispatchData(int pos, T element, AttachStatus oldStatus, AttachStatus newStatus) {
        this.pos = pos;
        this.element = element;
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
    }
}
