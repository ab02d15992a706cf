/*
 * Adapts between the two callback families: handler() wraps a RequestListener2 so a
 * RequestHandler-based service can call it, and listener() wraps a RequestHandler so a
 * RequestListener2-based service can call it. Each wrapper forwards finish and failed with the
 * response passed through the optional Converter. It forwards start and progress only when the
 * wrapped callback has the fuller interface. A WeakHashMap, locked on itself, maps each callback
 * to a weak reference to its wrapper, so while that wrapper is still reachable the same callback
 * gets the same wrapper back and an abort can match the wrapper that exec was given.
 */
package com.dianping.dataservice;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lets a service written for one callback form take the other: a RequestListener2 seen as a
 * RequestHandler and back. The same callback always gets the same adapter, so an abort with it
 * finds the request its exec started.
 */
public final class Adapters {

    /** Converts a response from one form to the other. */
    public interface Converter {
        Object convert(Object response);
    }

    /**
     * Keys are weak, so an entry goes once its callback is unreachable. Values are WeakReferences
     * because a wrapper holds its callback strongly and would otherwise keep its own key alive.
     */
    private static final Map<Object, Object> adapters = new WeakHashMap<>();

    private Adapters() {
    }

    /**
     * Gives the live wrapper behind a stored entry, or null when there is no entry or the wrapper
     * was already collected.
     */
    private static Object cached(Object ref) {
        return ref instanceof WeakReference ? ((WeakReference<?>) ref).get() : null;
    }

    /** The listener as a handler (a FullRequestHandle when it is a RequestListener). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static RequestHandler handler(final RequestListener2 listener, final Converter converter) {
        // A null listener gives null. A listener that already is a handler is returned as it is,
        // with nothing made or cached.
        if (listener == null) {
            return null;
        }
        if (listener instanceof RequestHandler) {
            return (RequestHandler) listener;
        }
        // Look-up and insert run under one lock, so two threads asking for the same listener end
        // up with a single wrapper.
        synchronized (adapters) {
            Object a = cached(adapters.get(listener));
            // The type check skips an entry that does not hold a ListenerHandler.
            if (a instanceof ListenerHandler) {
                return (RequestHandler) a;
            }
            ListenerHandler h = new ListenerHandler(listener, converter);
            // This also replaces an entry whose wrapper was collected.
            adapters.put(listener, new WeakReference<Object>(h));
            return h;
        }
    }

    /** The handler as a listener (a RequestListener when it is a FullRequestHandle). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static RequestListener2 listener(final RequestHandler handler, final Converter converter) {
        if (handler == null) {
            return null;
        }
        if (handler instanceof RequestListener2) {
            return (RequestListener2) handler;
        }
        // Same lock and caching as handler(), so both directions share one map.
        synchronized (adapters) {
            Object a = cached(adapters.get(handler));
            if (a instanceof HandlerListener) {
                return (RequestListener2) a;
            }
            HandlerListener l = new HandlerListener(handler, converter);
            adapters.put(handler, new WeakReference<Object>(l));
            return l;
        }
    }

    /**
     * Wraps a listener for services that call a handler. Requests are cast to Request2 and
     * converted responses to Response2, so a request of another kind, or a converter giving
     * another type, throws ClassCastException. Start and progress reach only a listener that is a
     * full RequestListener.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final class ListenerHandler implements FullRequestHandle {
        private final RequestListener2 listener;
        private final Converter converter;

        ListenerHandler(RequestListener2 listener, Converter converter) {
            this.listener = listener;
            this.converter = converter;
        }

        // With no converter the response goes through unchanged and must already be a Response2.
        private Object convert(Object response) {
            return converter == null ? response : converter.convert(response);
        }

        @Override
        public void onRequestStart(Request request) {
            if (listener instanceof RequestListener) {
                ((RequestListener) listener).onRequestStart((Request2) request);
            }
        }

        @Override
        public void onRequestProgress(Request request, int count, int total) {
            if (listener instanceof RequestListener) {
                ((RequestListener) listener).onRequestProgress((Request2) request, count, total);
            }
        }

        @Override
        public void onRequestFinish(Request request, Response response) {
            listener.onRequestFinish((Request2) request, (Response2) convert(response));
        }

        @Override
        public void onRequestFailed(Request request, Response response) {
            listener.onRequestFailed((Request2) request, (Response2) convert(response));
        }
    }

    /**
     * Wraps a handler for services that call a listener. Converted responses are cast to Response,
     * and start and progress reach only a handler that is a FullRequestHandle.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static final class HandlerListener implements RequestListener {
        private final RequestHandler handler;
        private final Converter converter;

        HandlerListener(RequestHandler handler, Converter converter) {
            this.handler = handler;
            this.converter = converter;
        }

        private Object convert(Object response) {
            return converter == null ? response : converter.convert(response);
        }

        @Override
        public void onRequestStart(Request2 request) {
            if (handler instanceof FullRequestHandle) {
                ((FullRequestHandle) handler).onRequestStart(request);
            }
        }

        @Override
        public void onRequestProgress(Request2 request, int count, int total) {
            if (handler instanceof FullRequestHandle) {
                ((FullRequestHandle) handler).onRequestProgress(request, count, total);
            }
        }

        @Override
        public void onRequestFinish(Request2 request, Response2 response) {
            handler.onRequestFinish(request, (Response) convert(response));
        }

        @Override
        public void onRequestFailed(Request2 request, Response2 response) {
            handler.onRequestFailed(request, (Response) convert(response));
        }
    }
}
