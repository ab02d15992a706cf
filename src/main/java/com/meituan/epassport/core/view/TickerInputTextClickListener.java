/*
 * Forwards a View click to TickerInputText.onButtonClicked on the TickerInputText captured by
 * create, which is the only way to build one because the constructor is private.
 */
package com.meituan.epassport.core.view;

import android.view.View;

final class TickerInputTextClickListener implements View.OnClickListener {
    private final TickerInputText tickerInputText;

    private TickerInputTextClickListener(TickerInputText tickerInputText) {
        this.tickerInputText = tickerInputText;
    }

    public static View.OnClickListener create(TickerInputText tickerInputText) {
        return new TickerInputTextClickListener(tickerInputText);
    }

    @Override
    public void onClick(View view) {
        tickerInputText.onButtonClicked(view);
    }
}
