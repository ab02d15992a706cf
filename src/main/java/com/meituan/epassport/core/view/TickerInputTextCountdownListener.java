/*
 * Connects CountdownButton's completion callback to TickerInputText.updateButtonState, so the
 * bound TickerInputText refreshes its button once a countdown reports it has finished; create
 * binds the target.
 */
package com.meituan.epassport.core.view;

final class TickerInputTextCountdownListener implements CountdownButton.CompletionListener {
    private final TickerInputText tickerInputText;

    private TickerInputTextCountdownListener(TickerInputText tickerInputText) {
        this.tickerInputText = tickerInputText;
    }

    public static CountdownButton.CompletionListener create(TickerInputText tickerInputText) {
        return new TickerInputTextCountdownListener(tickerInputText);
    }

    @Override
    public void onCompleted() {
        tickerInputText.updateButtonState();
    }
}
