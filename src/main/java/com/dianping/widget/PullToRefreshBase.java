/*
 * Extends the library's pull-to-refresh view with the app's own Mode enum and OnRefreshListener
 * type. setMode passes on the library mode each app mode wraps, and setOnRefreshListener wraps the
 * app listener in a library listener that calls it with this view. Callers use only the app types.
 * Subclasses supply the refreshable view and decide when a pull may start.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The app's pull-to-refresh base: the pull-to-refresh library's view, with the mode and listener
 * types the app's screens name (com.dianping.widget.PullToRefreshBase.Mode / OnRefreshListener).
 */
public abstract class PullToRefreshBase<T extends View> extends com.handmark.pulltorefresh.library.PullToRefreshBase<T> {

    /**
     * Each constant holds the library constant of the same name, and setMode hands that constant
     * to the library.
     */
    public enum Mode {
        DISABLED(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED),
        PULL_FROM_START(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START),
        PULL_FROM_END(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END),
        BOTH(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);

        final com.handmark.pulltorefresh.library.PullToRefreshBase.Mode libraryMode;

        Mode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode libraryMode) {
            this.libraryMode = libraryMode;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public PullToRefreshBase(Context context) {
        super(context);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(Mode mode) {
        // A null mode is passed on to the library as null.
        super.setMode(mode == null ? null : mode.libraryMode);
    }

    public void setOnRefreshListener(final OnRefreshListener<T> listener) {
        if (listener == null) {
            // The cast fixes which inherited overload gets the null argument.
            super.setOnRefreshListener((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<T>) null);
            return;
        }
        super.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<T>() {
            @Override
            public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<T> refreshView) {
                // Hands the listener this view, typed as the app's PullToRefreshBase, instead of
                // the library-typed argument.
                listener.onRefresh(PullToRefreshBase.this);
            }
        });
    }
}
