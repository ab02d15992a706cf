package com.meituan.passport.handler.exception;

import com.meituan.passport.handler.BaseHandler;

/**
 * A link of the chain that deals with a failed passport request. handle is this link's own step:
 * it gives back the error still to be dealt with, or null once it has taken the error over.
 * handleError runs the step and hands what is left to the next link.
 */
public abstract class ErrorHandler extends BaseHandler<ErrorHandler> {

    /** Deals with nothing: every error goes on as it came. */
    public static final ErrorHandler DEFAULT = new ErrorHandler() {
        @Override
        protected Throwable handle(Throwable error) {
            return error;
        }
    };

    public ErrorHandler() {
    }

    /** A link with the one after it given. */
    public ErrorHandler(ErrorHandler next) {
        super(next);
    }

    protected abstract Throwable handle(Throwable error);

    /** This link, then the ones after it; null when one of them took the error over. */
    public Throwable handleError(Throwable error) {
        Throwable remain = handle(error);
        if (remain == null || next() == null) {
            return remain;
        }
        return next().handleError(remain);
    }
}
