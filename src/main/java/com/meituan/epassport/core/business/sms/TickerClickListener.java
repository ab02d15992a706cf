/*
 * Passes clicks on a TickerInputText's button to TickerSmsController.onTickerButtonClick, which
 * parses the typed region code and requests an SMS code for the entered number; instances come
 * only from create.
 */
package com.meituan.epassport.core.business.sms;

import android.view.View;

import com.meituan.epassport.core.view.TickerInputText;

final class TickerClickListener implements TickerInputText.ButtonClickListener {

    private final TickerSmsController controller;

    private TickerClickListener(TickerSmsController controller) {
        this.controller = controller;
    }

    public static TickerInputText.ButtonClickListener create(TickerSmsController controller) {
        return new TickerClickListener(controller);
    }

    @Override
    public void onClick(View view) {
        controller.onTickerButtonClick(view);

    }
}
