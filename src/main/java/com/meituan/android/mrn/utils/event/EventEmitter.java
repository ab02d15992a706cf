/*
 * Delivers events to listeners registered under a string event group, either on the caller's
 * thread or on a lazily created fixed thread pool. Callers add listeners into a thread-safe
 * multimap, then emit an IEvent. The emitter resolves the event group, stamps EventObject payloads
 * with the emit time, and splits the group's listeners into sync and async lists, using each
 * listener's own config or the global flag plus any IEmitLimitConfig on the event. It then calls
 * event.handleEvent for each listener. Errors go through throwException, which asks the listener,
 * then the event, then handleException before rethrowing; close stops the pool and drops all
 * listeners.
 */
package com.meituan.android.mrn.utils.event;

import android.text.TextUtils;

import com.meituan.doraemon.api.basic.MultiValueMap;
import com.meituan.android.paladin.b;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

public class EventEmitter implements Closeable {
    static {
        b.a("1eb1fac3651f61d65ee956a503c4b8b4");
    }

    /**
     * Pool size used by the no-arg and boolean-only constructors.
     */
    protected static final int DEFAULT_THREAD_COUNT = 2;

    /**
     * Maps a group name to its listeners; values are plain Object so one group can hold listeners
     * of any type, and the type is only matched at delivery.
     */
    protected MultiValueMap<String, Object> mListenerMap = MultiValueMap.createThreadSafeMultiValueMap();
    /**
     * Volatile so the double-checked creation in runTaskAsynchronously publishes a fully built
     * pool to other emitting threads.
     */
    protected volatile ExecutorService mExecutor;

    /**
     * Delivery mode for listeners that implement no receive config: true means async, false means
     * on the emitting thread.
     */
    protected boolean mWillEmitAsynchronously;
    /**
     * When true, a listener whose type does not fit the event is skipped silently instead of going
     * to throwException.
     */
    protected boolean mIgnoreNoMatchListenType;
    protected final int mThreadCount;

    public EventEmitter(int threadCount,
                        boolean willEmitAsynchronously,
                        boolean ignoreNoMatchListenType) {
        mThreadCount = threadCount;
        this.mWillEmitAsynchronously = willEmitAsynchronously;
        this.mIgnoreNoMatchListenType = ignoreNoMatchListenType;
    }

    /**
     * Defaults: two threads, async delivery, mismatched listeners ignored.
     */
    public EventEmitter() {
        this(DEFAULT_THREAD_COUNT);
    }

    public EventEmitter(int threadCount) {
        this(threadCount, true, true);
    }

    public EventEmitter(boolean willEmitAsynchronously, boolean ignoreNoMatchListenType) {
        this(DEFAULT_THREAD_COUNT, willEmitAsynchronously, ignoreNoMatchListenType);
    }

    /**
     * The group comes from the listener itself; a null listener is ignored.
     */
    public void addListener(IListener listener) {
        if (listener == null) {
            return;
        }

        addListener(listener.getEventGroup(), listener);
    }

    public void addListener(String eventGroup, Object listener) {
        if (listener == null || eventGroup == null) {
            return;
        }

        mListenerMap.put(eventGroup, listener);
    }

    public void removeListener(IListener listener) {
        if (listener == null) {
            return;
        }

        removeListener(listener.getEventGroup(), listener);
    }

    public void removeListener(String eventGroup, Object listener) {
        if (listener == null || eventGroup == null) {
            return;
        }

        mListenerMap.remove(eventGroup, listener);
    }

    public void removeAllListeners() {
        mListenerMap.clear();
    }

    /**
     * A null group makes emitWithSpecifiedEventGroup use the event's own group.
     */
    public <L, O> void emit(IEvent<L, O> event, O eventObject) {
        emitWithSpecifiedEventGroup(null, event, eventObject);
    }

    protected void runTaskAsynchronously(Runnable task) {
        // The pool is only built on the first async delivery; a thread count below 1 makes
        // newFixedThreadPool throw IllegalArgumentException at that point.
        if (mExecutor == null) {
            synchronized (this) {
                if (mExecutor == null) {
                    mExecutor = Executors.newFixedThreadPool(mThreadCount);
                }
            }
        }

        // After close the pool is shut down, so a later async emit is rejected here by the
        // executor.
        mExecutor.execute(task);
    }

    protected <L, O> void realEmit(@NotNull String eventGroup, @NotNull IEvent<L, O> event, @NotNull L listener, O eventObject) {
        event.handleEvent(eventGroup, listener, eventObject);
    }

    protected  <L, O> void emitToListener(@NotNull final String eventGroup, @NotNull final IEvent<L, O> event, @NotNull final Object listener, final O eventObject) {
        try {
            // The cast is unchecked under erasure, so a listener of the wrong type only fails with
            // ClassCastException once handleEvent uses it; that is how a type mismatch shows up.
            realEmit(eventGroup, event, (L)listener, eventObject);
        } catch (ClassCastException e) {
            // Any ClassCastException from inside handleEvent lands here, including one raised by
            // the listener's own code.
            if (!mIgnoreNoMatchListenType) {
                throwException(e, eventGroup, event, listener, eventObject);
            }
        } catch (Throwable e) {
            throwException(e, eventGroup, event, listener, eventObject);
        }
    }

    protected <L, O> void emitToListeners(@NotNull final String eventGroup, @NotNull final IEvent<L, O> event, @NotNull final Collection<Object> listeners, final O eventObject) {
        for (final Object listener : listeners) {
            if (listener == null) {
                continue;
            }

            emitToListener(eventGroup, event, listener, eventObject);
        }
    }

    /**
     * 是否希望同步接收事件。listener 实现 ISyncReceiveConfig 时以其配置为准，否则取全局配置
     */
    protected boolean wantToReceiveSynchronously(@NotNull IEvent event, @NotNull Object listener) {
        if (!(listener instanceof ISyncReceiveConfig)) {
            return !mWillEmitAsynchronously;
        }

        Collection<IEvent> syncEvents = ((ISyncReceiveConfig)listener).getSyncEvents();

        // A null list means sync for every event; otherwise only the listed events are sync.
        return syncEvents == null || syncEvents.contains(event);
    }

    /**
     * 是否希望异步接收事件。listener 实现 IAsyncReceiveConfig 时以其配置为准，否则取全局配置
     */
    protected boolean wantToReceiveAsynchronously(@NotNull IEvent event, @NotNull Object listener) {
        if (!(listener instanceof IAsyncReceiveConfig)) {
            return mWillEmitAsynchronously;
        }

        Collection<IEvent> asyncEvents = ((IAsyncReceiveConfig)listener).getAsyncEvents();

        return asyncEvents == null || asyncEvents.contains(event);
    }

    protected <L, O> void applyReceiveConfig(@NotNull final String eventGroup, @NotNull final IEvent<L, O> event, @NotNull final Collection<Object> listeners, final O eventObject) {
        // Fresh lists, so the async task works on the listeners collected now rather than on the
        // live map.
        final Collection<Object> asyncListeners = new ArrayList<>();
        final Collection<Object> syncListeners = new ArrayList<>();

        for (final Object listener : listeners) {
            // The sync check runs first, so a listener that wants both modes gets only sync
            // delivery; for example, one implementing both configs with null lists is delivered
            // synchronously.
            if (wantToReceiveSynchronously(event, listener)) {
                if (!(event instanceof IEmitLimitConfig) || ((IEmitLimitConfig)event).allowToReceiveSynchronously(eventGroup, listener, eventObject)) {
                    syncListeners.add(listener);

                    continue;
                }

                // If a handler swallows the error, the listener is skipped; otherwise the
                // RuntimeException leaves emit before any listener is called, since delivery only
                // starts after this loop.
                throwException(new ForbiddenOperationException(String.format("This EventEmitter forbid %s to receive synchronously!", listener.getClass().getCanonicalName())), eventGroup, event, listener, eventObject);

                continue;
            }

            // A listener that wants neither mode gets nothing: for example, a sync config that
            // omits this event, no async config, and the global flag set to sync.
            if (wantToReceiveAsynchronously(event, listener)) {
                if (!(event instanceof IEmitLimitConfig) || ((IEmitLimitConfig)event).allowToReceiveAsynchronously(eventGroup, listener, eventObject)) {
                    asyncListeners.add(listener);

                    continue;
                }

                throwException(new ForbiddenOperationException(String.format("This EventEmitter forbid %s to receive asynchronously!", listener.getClass().getCanonicalName())), eventGroup, event, listener, eventObject);

                continue;
            }
        }

        // Sync listeners run on the caller's thread before the async task is submitted.
        if (syncListeners.size() > 0) {
            emitToListeners(eventGroup, event, syncListeners, eventObject);
        }

        if (asyncListeners.size() > 0) {
            // All async listeners share one task, so they run in order on a single pool thread.
            runTaskAsynchronously(new Runnable() {
                @Override
                public void run() {
                    emitToListeners(eventGroup, event, asyncListeners, eventObject);
                }
            });
        }
    }

    protected <L,O> void emitWithSpecifiedEventGroup(String eventGroup, IEvent<L, O> event, O eventObject) {
        if (event == null) {
            return;
        }

        if (eventGroup == null) {
            eventGroup = event.getEventGroup();
        }

        // An empty group, whether given or taken from the event, emits nothing.
        if (TextUtils.isEmpty(eventGroup)) {
            return;
        }

        Collection<Object> listeners = mListenerMap.get(eventGroup);
        // With no listeners the payload is not timestamped.
        if (listeners == null || listeners.size() <= 0) {
            return;
        }

        // Stamped before the split so async listeners see the emit time, not the time they run.
        if (eventObject instanceof EventObject) {
            ((EventObject)eventObject).mEmitTime = System.currentTimeMillis();
        }

        applyReceiveConfig(eventGroup, event, listeners, eventObject);
    }

    /**
     * Subclass hook tried last; returning true swallows the error.
     */
    protected boolean handleException(Throwable exception, String eventGroup, IEvent event, Object listener, Object eventObject) {
        return false;
    }

    protected void throwException(Throwable exception, String eventGroup, IEvent event, Object listener, Object eventObject) {
        // Order: the listener, then the event, then handleException; the first one returning true
        // stops the chain.
        if (listener instanceof IExceptionHandler) {
            if (((IExceptionHandler)listener).handleException(exception, eventGroup, event, listener, eventObject)) {
                return;
            }
        }

        if (event instanceof IExceptionHandler) {
            if (((IExceptionHandler)event).handleException(exception, eventGroup, event, listener, eventObject)) {
                return;
            }
        }

        if (!handleException(exception, eventGroup, event, listener, eventObject)) {
            // On the async path this is thrown on a pool thread, not to the emitter's caller.
            throw new RuntimeException(exception);
        }
    }

    @Override
    public void close() {
        if (mExecutor != null) {
            // shutdownNow interrupts deliveries in progress and drops queued ones.
            mExecutor.shutdownNow();
        }

        removeAllListeners();
    }

    /**
     * Raised through throwException when an IEmitLimitConfig refuses the mode a listener asked
     * for.
     */
    public static class ForbiddenOperationException extends RuntimeException {
        public ForbiddenOperationException(String message) {
            super(message);
        }
    }
}
