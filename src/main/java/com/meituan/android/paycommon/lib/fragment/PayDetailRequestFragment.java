/*
 * onCreateView stacks four views in one FrameLayout, creating each through a subclass hook.
 * setState shows the view whose array index equals the state and hides the rest. The page starts
 * in loading; subclasses move it on by calling setState.
 */
package com.meituan.android.paycommon.lib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A pay page that loads one answer: it holds its content, its progress, its empty and its error
 * views, and shows the one its state names (0 loading, 1 content, 2 empty, 3 error).
 */
public abstract class PayDetailRequestFragment extends PayBaseFragment {

    private static final int STATE_LOADING = 0;
    private static final int STATE_OK = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_ERROR = 3;

    private View[] stateViews;

    protected abstract View createContentView();

    protected abstract View createErrorEmptyView();

    protected abstract View createDefaultEmptyView();

    protected abstract View createProgress(Context context);

    protected abstract void refresh();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        // The order must match the STATE constants, because setState uses the state number as the
        // array index.
        stateViews = new View[]{createProgress(getActivity()), createContentView(), createDefaultEmptyView(), createErrorEmptyView()};
        for (View view : stateViews) {
            root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setState(STATE_LOADING);
        return root;
    }

    public void setState(int state) {
        // Calls made before the view exists are ignored.
        if (stateViews == null) {
            return;
        }
        for (int i = 0; i < stateViews.length; i++) {
            // A state outside 0 to 3 matches no index, so it hides every view.
            stateViews[i].setVisibility(i == state ? View.VISIBLE : View.GONE);
        }
    }
}
