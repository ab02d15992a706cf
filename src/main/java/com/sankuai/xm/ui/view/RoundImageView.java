package com.sankuai.xm.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat UI's round-cornered picture (chat list, contacts, groups): the chat kit's one, with the
 * radius also set under the name these screens call.
 */
public class RoundImageView extends com.sankuai.xm.chatkit.widget.RoundImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRectRadius(float radius) {
        setRectAdius(radius);
    }
}
