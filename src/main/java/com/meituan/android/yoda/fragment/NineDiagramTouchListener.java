package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.widget.view.TouchView;

/**
 * TouchCallback that passes the int from each onTouch, unchanged, to onTouchAction on the
 * fragment.
 */
final class NineDiagramTouchListener implements TouchView.TouchCallback {
    private final NineDiagramDialogFragment fragment;

    private NineDiagramTouchListener(NineDiagramDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static TouchView.TouchCallback create(NineDiagramDialogFragment fragment) {
        return new NineDiagramTouchListener(fragment);
    }

    @Override
    public void onTouch(int action) {
        this.fragment.onTouchAction(action);
    }
}
