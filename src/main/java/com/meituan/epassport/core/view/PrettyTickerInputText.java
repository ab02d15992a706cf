/*
 * Uses a different layout for the phone number and code button pair while keeping all of
 * TickerInputText's behavior.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class PrettyTickerInputText extends TickerInputText {
    static {
        PaladinResources.register("57238284cc0fa3cb2a4c729cf75aa637");
    }

    public PrettyTickerInputText(Context context) {
        super(context);
    }

    public PrettyTickerInputText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PrettyTickerInputText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from TickerInputText.initViews inside the super constructor, before this class's
     * fields exist. The layout must still hold button_getCode as a CountdownButton and
     * phone_number as an InputClearText, or the casts there fail.
     */
    @Override
    protected int getLayoutId() {
        return PaladinResources.mapResource(R.layout.epassport_pretty_ticker_input_text);
    }
}
