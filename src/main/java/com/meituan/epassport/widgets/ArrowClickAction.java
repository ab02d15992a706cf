/*
 * Adapts the arrow icon's throttled RxView click stream to InterCodeChoiceView: each emitted click
 * is forwarded to onArrowClicked, which decides whether the popup opens.
 */
package com.meituan.epassport.widgets;

import rx.functions.Action1;

final class ArrowClickAction implements Action1<Void> {
    private final InterCodeChoiceView view;

    private ArrowClickAction(InterCodeChoiceView view) {
        this.view = view;
    }

    public static Action1<Void> create(InterCodeChoiceView view) {
        return new ArrowClickAction(view);
    }

    @Override
    public void call(Void __) {
        view.onArrowClicked(__);
    }
}
