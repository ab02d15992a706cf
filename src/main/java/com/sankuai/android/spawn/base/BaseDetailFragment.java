package com.sankuai.android.spawn.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.common.ui.emptypage.EmptyPage;

/**
 * Base of a detail page in four states, one shown at a time over the page's content view:
 * 0 loading, 1 the content, 2 empty, 3 a load error (whose button calls refresh).
 */
public abstract class BaseDetailFragment extends BaseFragment {

    private View[] stateViews;

    /** The page's own view, shown in state 1. */
    protected abstract View createContentView();

    /** Loads the page again; the error page's button calls it. */
    protected void refresh() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        View progress = inflater.inflate(com.meituan.android.paladin.b.a(R.layout.progress_layout), root, false);
        View empty = inflater.inflate(com.meituan.android.paladin.b.a(R.layout.info_empty_view), root, false);
        ((TextView) empty.findViewById(R.id.empty_text)).setText(R.string.empty_info);
        EmptyPage error = (EmptyPage) inflater.inflate(com.meituan.android.paladin.b.a(R.layout.error_default), root, false);
        error.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(0);
                refresh();
            }
        });
        View content = createContentView();
        stateViews = new View[]{progress, content, empty, error};
        for (View view : stateViews) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (view == progress) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
            }
            root.addView(view, params);
        }
        setState(0);
        return root;
    }

    /** Shows the view of the given state (0 loading, 1 content, 2 empty, 3 error) and hides the others. */
    protected void setState(int state) {
        if (stateViews == null) {
            return;
        }
        for (int i = 0; i < stateViews.length; i++) {
            stateViews[i].setVisibility(i == state ? View.VISIBLE : View.GONE);
        }
        setContentShown(state == 1);
    }
}
