/*
 * Inflates a fixed layout into itself and keeps its title, tip and red dot views. Only the title
 * is set here; callers fill or show the tip and dot through the two getters.
 */
package com.meituan.android.wallet.index.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.library.R;

/** A row of the wallet home: its title, a tip at its end and a red dot beside the tip. */
public class WalletHomeItemView extends LinearLayout {

    private final TextView title;
    private final TextView tips;
    private final View redDot;

    public WalletHomeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the layout's views children of this LinearLayout, which is
        // why the findViewById calls below must come after the inflate.
        LayoutInflater.from(context).inflate(R.layout.wallet__home_item_view, this, true);
        title = (TextView) findViewById(R.id.wallet_home_item_title);
        tips = (TextView) findViewById(R.id.wallet_home_item_tips);
        redDot = findViewById(R.id.wallet_home_item_red_dot);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public TextView getTipsTextView() {
        return tips;
    }

    public View getTipsRedDotView() {
        return redDot;
    }
}
