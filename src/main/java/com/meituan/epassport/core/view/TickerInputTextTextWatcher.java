/*
 * Passes each edit reported through InputClearText.EditableListener to
 * TickerInputText.onPhoneNumberChanged with the same Editable, and binds one TickerInputText at
 * create time without adding any logic of its own.
 */
package com.meituan.epassport.core.view;

import android.text.Editable;

final class TickerInputTextTextWatcher implements InputClearText.EditableListener {
    private final TickerInputText tickerInputText;

    private TickerInputTextTextWatcher(TickerInputText tickerInputText) {
        this.tickerInputText = tickerInputText;
    }

    public static InputClearText.EditableListener create(TickerInputText tickerInputText) {
        return new TickerInputTextTextWatcher(tickerInputText);
    }

    @Override
    public void onEditableChanged(Editable editable) {
        tickerInputText.onPhoneNumberChanged(editable);
    }
}
