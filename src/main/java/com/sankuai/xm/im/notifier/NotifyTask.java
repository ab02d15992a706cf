/*
 * Base class for work posted through Notifier: subclasses supply execute(), and each task carries
 * a target class and an integer state.
 */
package com.sankuai.xm.im.notifier;

public abstract class NotifyTask {

    /**
     * Null when the no-argument constructor is used, in which case getTargetClass returns the
     * subclass's runtime class.
     */
    private Class<?> targetClass;

    public NotifyTask() {
        super();
    }

    public NotifyTask(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    /**
     * Per the mark and is methods, 0 is idle, 1 pending, 2 retrying and 3 done. setState accepts
     * any int, and other values make all three is-checks false.
     */
    private int state = 0;

    public final Class<?> getTargetClass() {
        return targetClass == null ? this.getClass() : targetClass;
    }

    /**
     * The mark methods return this so they can be chained inline, as in post(new NotifyTask(...)
     * {...}.markPending()).
     */
    public final NotifyTask markPending() {
        this.state = 1;
        return this;
    }

    public final NotifyTask markIdle() {
        this.state = 0;
        return this;
    }

    public final NotifyTask markDone() {
        this.state = 3;
        return this;
    }

    public final NotifyTask setState(int state) {
        this.state = state;
        return this;
    }

    public final boolean isPending() {
        return state == 1;
    }

    public final boolean isRetrying() {
        return state == 2;
    }

    public final boolean isDone() {
        return state == 3;
    }

    public int getState() {
        return state;
    }

    public abstract void execute() throws Exception;
}
