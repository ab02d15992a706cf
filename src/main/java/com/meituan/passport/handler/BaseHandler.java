package com.meituan.passport.handler;

/**
 * A link in a chain of handlers: each one deals with what it knows and hands the rest to next().
 * HandlerChainBuilder links them in the order they are added and gives back the first.
 */
public abstract class BaseHandler<T extends BaseHandler> {

    private T next;

    public BaseHandler() {
    }

    public BaseHandler(T next) {
        this.next = next;
    }

    public T next() {
        return next;
    }

    public static class HandlerChainBuilder {
        private BaseHandler first;
        private BaseHandler last;

        public static HandlerChainBuilder create() {
            return new HandlerChainBuilder();
        }

        public static HandlerChainBuilder builder() {
            return new HandlerChainBuilder();
        }

        @SuppressWarnings("unchecked")
        public HandlerChainBuilder add(BaseHandler handler) {
            if (first == null) {
                first = handler;
            } else {
                last.next = handler;
            }
            last = handler;
            return this;
        }

        public HandlerChainBuilder append(BaseHandler handler) {
            return add(handler);
        }

        @SuppressWarnings("unchecked")
        public <H extends BaseHandler> H build() {
            return (H) first;
        }
    }
}
