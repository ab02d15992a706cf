/*
 * Connects a TickerInputText send button to VoiceSmsController: each click is forwarded to
 * onSendClicked. Instances come only from create, because the constructor is private.
 */
package com.meituan.epassport.component.voice;

import android.view.View;

import com.meituan.epassport.core.view.TickerInputText;

final class VoiceSmsClickListener implements TickerInputText.ButtonClickListener {

    private final VoiceSmsController owner;

    private VoiceSmsClickListener(VoiceSmsController owner) {
        this.owner = owner;
    }

    public static TickerInputText.ButtonClickListener create(VoiceSmsController owner){
        return new VoiceSmsClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onSendClicked(view);
    }
}
