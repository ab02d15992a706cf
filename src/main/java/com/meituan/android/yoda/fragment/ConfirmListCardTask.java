package com.meituan.android.yoda.fragment;

import android.support.v7.widget.CardView;

import java.util.ArrayList;

/**
 * Runnable that keeps a binder, its list and a card view. When run it passes all three unchanged
 * to CardListBinder.bind.
 */
final class ConfirmListCardTask implements Runnable {

    private final ConfirmListFragment.CardListBinder listener;
    private final ArrayList list;
    private final CardView view;

    private ConfirmListCardTask(final ConfirmListFragment.CardListBinder listener, final ArrayList list, final CardView view) {
        this.listener = listener;
        this.list = list;
        this.view = view;
    }

    public static Runnable create(final ConfirmListFragment.CardListBinder listener, final ArrayList list, final CardView view) {
        return new ConfirmListCardTask(listener, list, view);
    }

    @Override
    public void run() {
        listener.bind(list, view);
    }
}
