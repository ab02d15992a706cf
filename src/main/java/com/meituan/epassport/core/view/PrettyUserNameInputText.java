/*
 * Changes how UserNameInputText shows its list. initPaints hands the popup this view, the items
 * and the epassport_poplist_item row layout. updateTouchRegion and showPopWindow both lead to
 * opening it.
 */
package com.meituan.epassport.core.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;

public class PrettyUserNameInputText extends UserNameInputText {

    static {
        PaladinResources.register("5104dec69b04b5af07bc1ae99b650288");
    }

    public PrettyUserNameInputText(Context context) {
        super(context);
    }

    public PrettyUserNameInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrettyUserNameInputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initPaints() {
        popupWindow.showAt(this, items, PaladinResources.mapResource(R.layout.epassport_poplist_item));
    }

    @Override
    protected void updateTouchRegion() {
        showPopWindow();
    }

    @Override
    protected void showPopWindow() {
        // Opens only when the right-side icon is visible and there is at least one item, so an
        // empty list never opens an empty popup.
        if (isRightVisible() && !isItemsEmpty()) {
            popupWindow.showPopup(true);
        }
    }
}
